package com.brimelin.homesysvideo;
import android.content.DialogInterface;
import android.os.AsyncTask;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LiveViewMobile_Live implements TypeDefine{
    private LiveViewMobile parent;
    private LiveOO o=new LiveOO();

    private String myPID="";

    public boolean LoginOkFlag=false;
    private boolean EverLoginOkFlag=false;

    //====================[ AsyncTask 相關設定 ]====================

    private class Login787Task extends AsyncTask<Integer, Integer, String> { //For 787
        protected String doInBackground(Integer... params) {
            try {
                String uri = "http://" + o.URI + "/Login.cgi?Username=" + o.Username +
                             "&Password=" + o.Password;
                LOG(LL.V, "Login787Task uri=" + "http://" + o.URI + "/Login.cgi?Username=" + o.Username +
                             "&Password=***");
                return PelmetraLib.GetHttpResponseQuick(uri, null, null);
            } catch (Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "Login787Task strResult=" + strResult);
                if (strResult != null) {
                    myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=", ";");
                    if (PelmetraLib.isOldJpegDvr(myPID)) {
                        gotoLive787();
                        return;
                    }
                }
                if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {
                    PelmetraLib.NewAlertDialogBuilder(parent)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.errIP192168)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
                    return;
                } //end if
            } catch (Exception e) {
                e.printStackTrace();
            }
            PelmetraLib.showToastHttpErr(parent, o); finish();
        } //onPostExecute(...)
    } //Login787Task

    private class AutoUpgradeTask extends AsyncTask<Integer, Integer, String> {
        int iAutoUpgrade = 0;
        protected String doInBackground(Integer... params) {
            try {
                iAutoUpgrade = params[0];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/";
                if(iAutoUpgrade == 1) {
                    uri += "LastFirmware.cgi?action=upgrade";
                } else {
                    uri += "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
                }
                LOG(LL.V, "AutoUpgradeTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "AutoUpgradeTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                PelmetraLib.showToast(parent, R.string.fwUpgrading);
                o.IsAutoUpgrading = true;
                if(iAutoUpgrade == 1) { DeviceList.ItemIsAutoUpgrading = true; }
            } else {
                PelmetraLib.showToast(parent, R.string.upgradeFail);
            }
            finish();
        } //onPostExecute(...)
    } //AutoUpgradeTask

    private class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strPassword = params[0];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=update&" +
                             "user=admin&pwd=" + strPassword;
                LOG(LL.V, "UpdatePasswordTask uri=" + "http://" + o.URI +
                             "/cgi-bin/supervisor/PwdGrp.cgi?action=update&user=admin&pwd=***");
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "UpdatePasswordTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                o.Password = strPassword;
                o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                PelmetraLib.UpdateDeviceDataPref(parent, o, 2, strPassword);
                nextDefaultAcc(true, true); //更新成功, 下個步驟
            } else {
                nextDefaultAcc(false, true); //更新失敗, 下個步驟
            }
        } //onPostExecute(...)
    } //UpdatePasswordTask

    private class DeleteAdminTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            try {
                String strAuth = Base64Coder.encodeString(params[0] + ":" + params[1]);
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=del&user=admin";
                LOG(LL.V, "DeleteAdminTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, strAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "DeleteAdminTask onPostExecute => " + strResult);
        } //onPostExecute(...)
    } //DeleteAdminTask

    private class VerifyPasswordTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                String strAuth = Base64Coder.encodeString(strUsername + ":" + strPassword);
                String uri = "http://" + o.URI + "/cgi-bin/nobody/VerifyCode.cgi?account=" + strAuth +
                             "&login=quick";
                LOG(LL.V, "GetAccountListTask uri=" + "http://" + o.URI +
                             "/cgi-bin/nobody/VerifyCode.cgi?account=***&login=quick");
                return PelmetraLib.GetHttpResponse(uri, null, null);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "VerifyPasswordTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                okDefaultAcc(strUsername, strPassword); //驗証成功, 完成
            } else {
                nextDefaultAcc(false, true); //下個步驟
            }
        } //onPostExecute(...)
    } //VerifyPasswordTask

    private class AddNewAccTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=add&" +
                             "user=" + strUsername + "&pwd=" + strPassword +
                             "&grp=SUPERVISOR&lifetime=INFINITE";
                LOG(LL.V, "AddNewAccTask uri=" + "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=add&" +
                             "user=" + strUsername + "&pwd=***" +
                             "&grp=SUPERVISOR&lifetime=INFINITE");
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "AddNewAccTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                okDefaultAcc(strUsername, strPassword); //新增成功, 完成
            } else {
                nextDefaultAcc(false, true); //新增失敗, 下個步驟
            }
        } //onPostExecute(...)
    } //AddNewAccTask

    private class GetAccountListTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
                LOG(LL.V, "GetAccountListTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "GetAccountListTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                String strLevel = PelmetraLib.getCgiVal(strResult, strUsername + ".Level=");
                if(strLevel.equals("")) { //無此帳號, 新增之
                    addNewAccTask = new AddNewAccTask();
                    PelmetraLib.executeAsyncTask(addNewAccTask, new String[] {strUsername, strPassword});
                } else if(strLevel.equals("SUPERVISOR")) {
                    verifyPasswordTask = new VerifyPasswordTask();
                    PelmetraLib.executeAsyncTask(verifyPasswordTask, new String[] {strUsername, strPassword});
                } else { //無支援預設帳號, 下個步驟
                    nextDefaultAcc(false, true);
                }
            } else {
                nextDefaultAcc(false, true); //無支援預設帳號, 下個步驟
            }
        } //onPostExecute(...)
    } //GetAccountListTask

    private AddNewAccTask addNewAccTask;
    private VerifyPasswordTask verifyPasswordTask;

    private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
        int iResponseStatusCode=0;
        protected String doInBackground(Integer... params) {
            try {
                String strResult = null;
                String uri = "http://" + o.URI + "/Login.cgi";
                LOG(LL.V, "NattLoginTask uri=" + uri);
                HttpGet httpGet = new HttpGet(uri);
                httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
                // 新增 CloudAccount 表頭
                if(o.IsCloud)
                    httpGet.addHeader("CloudAccount",
                        Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse httpResponse = client.execute(httpGet);
                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    strResult = EntityUtils.toString(httpEntity);
                }
                return strResult;
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            if(EverLoginOkFlag && !LoginOkFlag) { //Login曾經OK, 但目前未OK
                LOG(LL.W, "NattLoginTask onPostExecute() but login NOT!");
                return; //忽略後續
            } //end if
            LOG(LL.I, "NattLoginTask strResult=" + strResult +
                  ", iResponseStatusCode=" + iResponseStatusCode +
                  ", Cloud401TryFlag=" + Cloud401TryFlag);
            if(iResponseStatusCode==401 && Cloud401TryFlag) {
                Cloud401TryFlag = false;
                cloudGetDevAccTask = new CloudGetDevAccTask();
                PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[] {0});
            } else if(strResult != null) {
                ParseLogin(strResult, DEFAULT_ACC_SUPPORT, true);
            } else {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                finish();
            } //end if
        }
    } //NattLoginTask

    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            try {
                String strResult = null;

                String uriAPI = "https://payment.cloud-service.example/cgi-bin/pay.cgi"
                    + "?action=get_device_account"
                    + "&account_id=" + PelmetraLib.pref_cloud_username;
                String uriLog = uriAPI + "&password=***" + "&UUID=" + o.co.uuid;
                uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID=" + o.co.uuid;

                LOG(LL.V, "CloudGetDevAccTask uriAPI=" + uriLog);
                strResult = PelmetraLib.GetHttpsResponse(uriAPI);
                return strResult;
            } catch (Exception e) {
                PelmetraLib.ELog(parent, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= " + strResult);
                if(strResult != null) {
                    String strLines[] = strResult.split("\n");
                    if(strLines[0].equals("0")) { //成功, 開始Login
                        o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                        BeginLogin(); return; //成功
                    } else if(strLines[0].equals("-15")) { //無此裝置或裝置未登入
                        PelmetraLib.showToast(parent, R.string.errNotFindDev); finish(); return;
                    } else if(strLines[0].equals("-16")) { //此裝置不是共享給使用者
                        PelmetraLib.showToast(parent, R.string.errCurrNotShare); finish(); return;
                    } //end if
                } //end if
            } catch (Exception e) {
                PelmetraLib.ELog(parent, "CloudGetDevAccTask onPostExecute()", e);
            }
            PelmetraLib.showToast(parent, R.string.errHttp401);
            finish();
        } //onPostExecute(...)
    } //CloudGetDevAccTask
    private CloudGetDevAccTask cloudGetDevAccTask;

    private boolean Cloud401TryFlag=true; //Only try one time
    private boolean DEFAULT_ACC_SUPPORT=true;

}
