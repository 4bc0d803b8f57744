package com.brimelin.homesysvideo;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Builds the EZum setup rows of one channel and button from the cached cgi text EZumChResult, and
 * keeps that cache in step with each value the user sets.
 */
public class LiveViewMobileUI_Lib implements TypeDefine
{
	/** this activity **/
	private LiveViewMobileUI parent;
	/** live configuration **/
	private LiveOO o = new LiveOO();
	/** EZumBarProgress **/
	private int EZumBarProgressTmp = 0;
	/** EZumListPosition **/
	private int EZumListPosition = 0;
	/** touchEzumPanel : consumes every touch on the panel **/
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning true consumes touches the panel's children leave unhandled, so they are
			// not passed on to the views that contain the panel.
			return true;
		}
	};
	/** EZumChNo **/
	public int EZumChNo = 1;
	/** EZumBtnId **/
	private int EZumBtnId = 0;
	/** EZumChResult : current content of the cgi **/
	private String EZumChResult = "";
	/** LayoutParams of Buttons **/
	private LinearLayout.LayoutParams BTN_LP, E_BOX_LP, E_TITLE_LP, E_LIST_LP, E_LIST_MORE_LP, E_BUTTON_LP, E_SWITCH_LP;

	/**
	 * Generate the EZumEdit style item
	 * 
	 * @param sub
	 *            is the prefix of the current item in the cgi content
	 * @param chg
	 *            is the name of the current item on the UI
	 * @param id
	 *            is id of the current item
	 * @param now
	 *            is current value of the item
	 * @param min
	 *            is the minimum of the item value
	 * @param max
	 *            is the maximum of the item value
	 */
	private void genEZumEditStyle(final String sub, final String chg, final String id, final int now, final int min,
			final int max)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** TextView of Edit **/
		final TextView txt = new TextView(parent);
		txt.setBackgroundResource(R.drawable.ezum_edit);
		txt.setTextSize(16);
		txt.setTextColor(parent.getResources().getColor(R.color.lgray));
		// The text is the current value; clickEZumEdit parses it back, so it must stay a plain
		// integer.
		txt.setText("" + now);
		txt.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog starts from the value shown in txt, not from now, which is fixed when
				// the row is built.
				clickEZumEdit(sub, txt, chg, id, now, min, max);
			}
		});
		/** addView **/
		box.addView(txt, E_LIST_LP);
		ll.addView(box, BTN_LP);
	}

	/** clickEZumEdit **/
	private void clickEZumEdit(final String sub, final TextView txt, final String chg, final String id, final int now,
			final int min, final int max)
	{
		/** current value **/
		EZumBarProgressTmp = Integer.parseInt(txt.getText().toString());
		/** LinearLayout **/
		LinearLayout ll = new LinearLayout(parent);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		/** EditText **/
		final EditText edit = new EditText(parent);
		edit.setText("" + EZumBarProgressTmp);
		// The field takes digits only, and the filter below allows at most as many characters as
		// max has digits: max 255 allows three.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setBackgroundResource(R.drawable.selector_edit_text);
		edit.setTextColor(parent.getResources().getColor(R.color.text_edit));
		edit.setTextSize(16);
		edit.setSingleLine(true);
		edit.setPadding(sc(10), sc(2), 0, 0);
		/** setFilters **/
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(("" + max).length()) });
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(sc(140), sc(36));
		LP2.setMargins(sc(8), sc(8), sc(8), sc(8));
		ll.addView(edit, LP2);
		/** TextView **/
		TextView txTmp = new TextView(parent);
		txTmp.setText(min + " ~ " + max);
		txTmp.setTextColor(parent.getResources().getColor(R.color.text_edit));
		txTmp.setTextSize(16);
		txTmp.setSingleLine(true);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2_txTmp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2_txTmp.setMargins(sc(8), sc(8), sc(8), sc(8));
		ll.addView(txTmp, LP2_txTmp);
		/** ~~~~ AlertDialogOKCANCEL ~~~~ **/
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(chg)
				.setView(ll)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Empty or non-numeric input throws and is caught below, so the dialog
						// closes without sending anything.
						try
						{
							int re = Integer.parseInt(edit.getText().toString());
							if (re >= min && re <= max)
							{
								// Confirming an unchanged value sends nothing.
								if (EZumBarProgressTmp != re)
								{
									// apply new
									String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + re;
									/** save **/
									String sliceTmp = sub + id + ".Edit.";
									/** saveEZumValue **/
									saveEZumValue(apply, sliceTmp, "" + re, "" + EZumBarProgressTmp);
									/** reset **/
									EZumBarProgressTmp = re;
									txt.setText("" + re);
								}
							}
							else
							{
								// An out-of-range value is not sent; the alert shows the allowed
								// range.
								PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert), chg + " : " + min + " ~ "
										+ max);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/** Switch Button **/
	private void genEZumSwitchStyle(final String sub, final String chg, final String id, final String now,
			final String on, final String onValue, final String off, final String offValue)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg); // LL parent 1 : Switch
		// HORIZONTAL layout
		// ON
		/** TextView **/
		TextView txt = new TextView(parent);
		txt.setText(on);
		txt.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt.setTextSize(14);
		txt.setSingleLine(true);
		txt.setGravity(Gravity.RIGHT);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(sc(60), ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2.setMargins(0, 0, sc(8), 0);
		LP2.gravity = Gravity.CENTER;
		box.addView(txt, LP2);
		/** ToggleButton **/
		final ToggleButton tbtn = new ToggleButton(parent);
		tbtn.setTextOn(""); // on
		tbtn.setTextOff(""); // off
		tbtn.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// checked selects the right-hand (off) value
		tbtn.setChecked(now.equals(offValue));
		/** setOnClickListener **/
		tbtn.setOnClickListener(new View.OnClickListener()
		{
			// By the time onClick runs the ToggleButton has already flipped, so isChecked() is the
			// new state: checked sends offValue and passes onValue as the restore value r,
			// unchecked does the reverse.
			@Override
			public void onClick(View v)
			{
				// --- generate commandline for saveEZumValue ---
				String s = tbtn.isChecked() ? offValue : onValue; // the state
																	// you get
																	// now
				String r = tbtn.isChecked() ? onValue : offValue; // restore
				/** apply **/
				String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + s;
				/** save **/
				String slice = sub + id + ".Switch.";
				/** saveEZumValue **/
				saveEZumValue(apply, slice, s, r);
			}
		});
		box.addView(tbtn, E_SWITCH_LP);
		// OFF
		/** TextView **/
		TextView txt2 = new TextView(parent);
		txt2.setText(off);
		txt2.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt2.setTextSize(14);
		txt2.setSingleLine(true);
		txt2.setGravity(Gravity.LEFT);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2tx2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2tx2.setMargins(sc(8), 0, 0, 0);
		LP2tx2.gravity = Gravity.CENTER;
		box.addView(txt2, LP2tx2);
		/** addView **/
		ll.addView(box, BTN_LP);
	}

	/**
	 * Generate the EZumButton
	 */
	private void genEZumButtonStyle(final String chg, final String id, final String useValue, final String on)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** TextView of Button **/
		TextView txt1 = new TextView(parent);
		txt1.setBackgroundResource(R.drawable.selector_ezum_btn);
		txt1.setTextSize(16);
		txt1.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt1.setText(on);
		/** setOnClickListener **/
		txt1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 // Each press sends useValue. The cache is left as is, so no cache and no restore
				 // value are passed.
				 String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + useValue;
				 parent.SetEZumBarValue(apply,null,null);
			}
		});
		txt1.setGravity(Gravity.CENTER);
		box.addView(txt1, E_BUTTON_LP);
		ll.addView(box, BTN_LP);
	}

	/** generate EZumListStyle **/
	private void genEZumListStyle(final String sub, final String chg, final String id, String now, final String[] ddd,
			final String[] sss, final String[] vvv)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** get nowState **/
		for (int i = 0; i < vvv.length; i++)
		{
			// The last matching value wins. If none matches, the position left by the previous row
			// stays.
			if (now.equals(vvv[i]))
			{
				EZumListPosition = i;
			}
		}
		/** ImageView : More **/
		final ImageView img = new ImageView(parent);
		img.setBackgroundResource(R.drawable.ezum_more);
		// Only entries whose label starts with "#" have a sub page, so the more icon is shown just
		// for them.
		img.setVisibility(ddd[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
		/** setOnClickListener **/
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListMore(sub, id, chg, sss[EZumListPosition]);
			}
		});
		/** TextView of List **/
		final TextView txt1 = new TextView(parent);
		txt1.setBackgroundResource(R.drawable.ezum_list);
		txt1.setTextSize(16);
		txt1.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt1.setText(sss[EZumListPosition]);
		txt1.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		txt1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// EZumListPosition is one field shared by every list row, so it is found again
				// from this row's displayed text before the dialog opens.
				updateEZumListPosition(txt1, sss); // get the nowState
				clickEZumList(sub, txt1, chg, id, ddd, sss, vvv, img);
			}
		});
		/** addView **/
		box.addView(txt1, E_LIST_LP);
		box.addView(img, E_LIST_MORE_LP);
		ll.addView(box, BTN_LP);
	}

	/** updateEZumListPosition **/
	private void updateEZumListPosition(TextView txt1, String[] sss)
	{
		String z = txt1.getText().toString();
		for (int i = 0; i < sss.length; i++)
		{
			if (z.equals(sss[i]))
			{
				EZumListPosition = i;
			}
		}
	}

	/** AlertDialog List Choose **/
	private void clickEZumList(final String sub, final TextView txt1, final String chg, final String id,
			final String[] ddd, final String[] sss, final String[] vvv, final ImageView img)
	{
		/** AlertDialog **/
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(chg)
				.setSingleChoiceItems(sss, EZumListPosition, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int Which)
					{
						// Picking the entry already selected closes the dialog and sends nothing.
						d.dismiss();
						if (EZumListPosition != Which)
						{
							/** apply **/
							String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + vvv[Which];
							/** save **/
							String sliceTmp = sub + id + ".List.";
							/** saveEZumValue **/
							saveEZumValue(apply, sliceTmp, vvv[Which], vvv[EZumListPosition]);
							// reset
							txt1.setText(sss[Which]);
							// The position is moved only after saveEZumValue has used the old
							// index as the restore value, so these lines must stay after that
							// call.
							EZumListPosition = Which;
                            img.setVisibility(ddd[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/** clickEZumListMore **/
	private void clickEZumListMore(final String p, final String id, final String chg, String now)
	{
		/** llEzumPanel and llEzumSubPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		/** hide llEzumPanel, show llEzumSubPanel **/
		llEzumPanel.setVisibility(View.GONE);
		// The main panel is hidden first so that genEZumPanel, called by each row builder below,
		// puts the rows into llEzumSubItem.
		llEzumSubPanel.setVisibility(View.VISIBLE);
		/** ~~ ivEzumSubBack ~~ **/
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		/** setOnClickListener **/
		ivEzumSubBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(p, chg);
			}
		});
		/** ~~ tvEzumSubTitle ~~ **/
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		/** assign back-key to list **/
		tvEzumSubTitle.setText(chg);
		/** setOnClickListener **/
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(p, chg);
			}
		});
		/** ~~ llEzumSubItem ~~ **/
		LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumSubItem);
		// Earlier sub rows are cleared before the page is rebuilt.
		ll.removeAllViews();
		/** query **/
		String q = p + "#" + now + ".";
		/** items **/
		String items = PelmetraLib.getCgiVal(EZumChResult, q + "items=");
		// With no items line the sub panel stays open but empty, and tuneEZumSetupPanel is not
		// called.
		if (items.equals("")) return;
		/** itemsSplit **/
		String[] it = items.split(",");
		for (int j = 0; j < it.length; j++)
		{
			/** commaA **/
			String A = it[j].split(";")[0];
			/** qq **/
			String qq = q + A + ".";
			/** itemExist **/
			if (EZumChResult.indexOf(qq + "items=") >= 0)
			{
				/** genEZumGroupStyle **/
				genEZumGroupStyle(qq, A);
			}
			else
			{
				/** EZumSystemCmd **/
				String B = PelmetraLib.getCgiVal(EZumChResult, qq);
				/** CreateEZumStyle item by item **/
				CreateEZumStyle(qq, B, A);
			}
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** clickEZumListBack **/
	private void clickEZumListBack(final String p, final String s)
	{
		/** substring **/
		String z = p.substring(0, p.length() - s.length() - 1);
		/** item **/
		String[] item = z.split("\\.");
		// p must end with s plus "."; dropping them leaves the parent prefix. Example: p
		// "Ezum.CH1.B.Mode.", s "Mode" gives 16 - 4 - 1 = 11, so z is "Ezum.CH1.B.", which splits
		// into three parts and returns to the main panel. Only a deeper prefix that also has an
		// items line reopens its group.
		if (EZumChResult.indexOf(z + "items=") >= 0 && item.length > 3)
		{
			// group?
			clickEZumGroup(z, item[item.length - 1]);
		}
		else
		{
			/** llEzumPanel and llEzumSubPanel **/
			final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
			final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
			/** show llEzumPanel, hide llEzumSubPanel **/
			llEzumPanel.setVisibility(View.VISIBLE);
			llEzumSubPanel.setVisibility(View.GONE);
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** genEZumPanel **/
	private LinearLayout genEZumPanel()
	{
		/** llEzumPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		/** use llEzumSubItem while llEzumPanel is hidden **/
		LinearLayout ll = llEzumPanel.isShown() ? llEzumPanel : (LinearLayout) findViewById(R.id.llEzumSubItem);
		/** setOnTouchListener **/
		ll.setOnTouchListener(touchEzumPanel);
		// The row goes to llEzumPanel only while it is shown; otherwise it lands in the sub list.
		// The touch listener is set again on each call.
		return ll;
	}

	/** genBoxAndTitle **/
	private LinearLayout genBoxAndTitle(String chg)
	{
		/** LinearLayout **/
		LinearLayout box = new LinearLayout(parent);
		// LL parent 1
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setLayoutParams(E_BOX_LP);
		box.setPadding(sc(4), sc(4), sc(4), sc(4));
		/** TextView **/
		TextView txt0 = new TextView(parent);
		txt0.setText(chg);
		txt0.setTextColor(parent.getResources().getColor(R.color.white));
		txt0.setTextSize(16);
		txt0.setSingleLine(true);
		txt0.setPadding(0, sc(2), 0, 0);
		/** addView **/
		box.addView(txt0, E_TITLE_LP);
		return box;
	}

	/** genEZumGroupStyle **/
	private void genEZumGroupStyle(final String sub, final String chg)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** ImageView : Group **/
		ImageView im = new ImageView(parent);
		im.setBackgroundResource(R.drawable.ezum_group);
		im.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		im.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumGroup(sub, chg);
			}
		});
		/** addView **/
		box.addView(im, E_LIST_LP);
		ll.addView(box, BTN_LP);
	}

	/** clickEZumGroup **/
	private void clickEZumGroup(final String sub, final String chg)
	{
		/** llEzumPanel and llEzumSubPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		/** hide llEzumPanel, show llEzumSubPanel **/
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		/** ~~ ivEzumSubBack ~~ **/
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		/** setOnClickListener **/
		ivEzumSubBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(sub, chg);
			}
		});
		/** ~~ tvEzumSubTitle ~~ **/
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		/** assign back-key to list **/
		tvEzumSubTitle.setText(chg);
		/** setOnClickListener **/
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(sub, chg);
			}
		});
		/** ~~ llEzumSubItem ~~ **/
		LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumSubItem);
		// The sub list is cleared so that opening a group replaces the page shown before it.
		ll.removeAllViews();
		/** items **/
		String items = PelmetraLib.getCgiVal(EZumChResult, sub + "items=");
		if (items.equals("")) return;
		/** itemsSplit **/
		String[] it = items.split(",");
		for (int j = 0; j < it.length; j++)
		{
			/** commaA **/
			String A = it[j].split(";")[0];
			/** qq **/
			String e = sub + A + ".";
			/** itemExist **/
			if (EZumChResult.indexOf(e + "items=") >= 0)
			{
				/** genEZumGroupStyle **/
				genEZumGroupStyle(e, A);
			}
			else
			{
				/** EZumSystemCmd **/
				String B = PelmetraLib.getCgiVal(EZumChResult, e);
				/** CreateEZumStyle item by item **/
				CreateEZumStyle(e, B, A);
			}
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** save **/
	private void saveEZumValue(String apply, String slice, String n, String r)
	{
		LOG("UI_Lib saveEZumValue CGI save: " + apply);
		LOG("slice=" + slice + ", newValue=" + n);
		/** resultSplit **/
		String[] EZumChResultSplit = EZumChResult.split("\n");
		/** resultTmp **/
		String resultTmp = "";
		/** for-loop for EZumChResultSplit **/
		for (int i = 0; i < EZumChResultSplit.length; i++)
		{
			// Cache lines read slice + value + "=" + spec; only the value is rewritten. Example:
			// slice "P.Edit." with line "P.Edit.5=0:10" and n "7" gives "P.Edit.7=0:10". Only the
			// text between the first and second "=" is kept, and every line gets a trailing
			// newline.
			if ((EZumChResultSplit[i]).indexOf(slice) == 0)
			{
				/** EZumSystemCmdTmp **/
				String EZumSystemCmdTmp = EZumChResultSplit[i].replace(slice, "").split("=")[1];
				/** EZumResult **/
				resultTmp += slice + n + "=" + EZumSystemCmdTmp + "\n";
			}
			else
			{
				resultTmp += EZumChResultSplit[i] + "\n";
			}
		}
		// The local cache is updated before the parent is asked to send, and r goes along as the
		// value to restore.
		EZumChResult = resultTmp;
		parent.SetEZumBarValue(apply, EZumChResult, r);
	}

	/**
	 * Builds the EZum control items of a channel and button
	 * 
	 * @param u
	 *            is the channel number
	 * @param EZumBtnId
	 *            is the current button id to click
	 */
	public void GenEZumControlItems(int u, final int EZumBtnId)
	{
		try
		{
			/** llEzumPanel **/
			final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
			// u is 1-based: channel 1 reads myEZum[0]. u of 0 throws and is caught below.
			llEzumPanel.removeAllViews();
			/** assign btn id to current class **/
			this.EZumBtnId = EZumBtnId;
			String btnString = getEZumBtnString(EZumBtnId);
			/** EZumChNo : assign the channel to list **/
			this.EZumChNo = u;
			/** EZumChResult **/
			this.EZumChResult = o.myEZum[u - 1];
			/** EZumChResultSplit **/
			String E = "Ezum.CH" + u + "." + btnString + ".";
			/** items **/
			String items = PelmetraLib.getCgiVal(EZumChResult, E + "items=");
			// Each entry of the comma-separated items list is named by its text before ";". A name
			// that has its own items line becomes a group row, and any other becomes a control
			// row.
			if (items.equals("")) return;
			/** itemsSplit **/
			String[] it = items.split(",");
			for (int i = 0; i < it.length; i++)
			{
				/** commaA **/
				String A = it[i].split(";")[0];
				/** qq **/
				String qq = E + A + ".";
				/** itemExist **/
				if (EZumChResult.indexOf(qq + "items=") >= 0)
				{
					/** genEZumGroupStyle **/
					genEZumGroupStyle(qq, A);
				}
				else
				{
					/** EZumSystemCmd **/
					String B = PelmetraLib.getCgiVal(EZumChResult, qq);
					/** CreateEZumStyle item by item **/
					CreateEZumStyle(qq, B, A);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * CreateEZumStyle of GenEZumControlItems
	 * 
	 * @param p
	 *            is the recursive item name of the Ezum match
	 * @param x
	 *            is the EZum command content
	 * @param chg
	 *            is the name on UI
	 */
	private void CreateEZumStyle(final String p, final String x, final String chg)
	{
		try
		{
			/** commaX **/
			String zzz[] = x.split("=");
			String commaX = zzz[0];
			String commaB = zzz[1];
			String now_id[] = commaX.split("\\.");
			String aaa = now_id[0];
			String bar_sys = now_id[1];
			String now = now_id[2];
			// x has the form "id.Type.now=spec", e.g. "12.Bar.5=0:10" gives id "12", type Bar,
			// value 5 and range 0 to 10. A value containing "." is cut at the dot. A malformed
			// part throws and is logged, so only that item is skipped; an unknown type builds
			// nothing.
			if (bar_sys.equalsIgnoreCase("Bar"))
			{
				genEZumBarStyle(p, chg, aaa, Integer.parseInt(now), Integer.parseInt(commaB.split(":")[0]),
						Integer.parseInt(commaB.split(":")[1]));
			}
			else if (bar_sys.equalsIgnoreCase("Edit"))
			{
				genEZumEditStyle(p, chg, aaa, Integer.parseInt(now), Integer.parseInt(commaB.split(":")[0]),
						Integer.parseInt(commaB.split(":")[1]));
			}
			else if (bar_sys.equalsIgnoreCase("Button"))
			{
				/** BTN_CMD **/
				String BTN_CMD = commaB.split(":")[0].split(";")[0];
				// The Button spec is "label;...:value": the label is cut at ";" and the value is
				// taken after ":".
				genEZumButtonStyle(chg, aaa, commaB.split(":")[1], BTN_CMD);
			}
			else if (bar_sys.equalsIgnoreCase("Switch"))
			{
				/** on array **/
				String on = commaB.split(",")[0].split(":")[0].split(";")[0];
				// The Switch spec is "onLabel;...:onValue,offLabel;...:offValue", and only the
				// first two comma entries are read.
				String onValue = commaB.split(",")[0].split(":")[1];
				/** off array **/
				String off = commaB.split(",")[1].split(":")[0].split(";")[0];
				String offValue = commaB.split(",")[1].split(":")[1];
				genEZumSwitchStyle(p, chg, aaa, now, on, onValue, off, offValue);
			}
			else if (bar_sys.equalsIgnoreCase("List"))
			{
				/** EZumSplit **/
				String[] EZumSplit1 = commaB.split(",");
				/** for array **/
				String ddd[] = new String[EZumSplit1.length];
				String sss[] = new String[EZumSplit1.length];
				String vvv[] = new String[EZumSplit1.length];
				/** get item **/
				for (int i = 0; i < EZumSplit1.length; i++)
				{
					ddd[i] = EZumSplit1[i].split(":")[0].split(";")[0];
					vvv[i] = EZumSplit1[i].split(":")[1];
					// The "#" marker stays in ddd for the more icon and is stripped for the label
					// shown in sss.
					sss[i] = (ddd[i].indexOf("#") == 0) ? ddd[i].substring(1) : ddd[i];
				}
				genEZumListStyle(p, chg, aaa, now, ddd, sss, vvv);
			}
		}
		catch (Exception e)
		{
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	}
}
