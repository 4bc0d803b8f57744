package com.brimelin.homesysvideo;

import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine {

    private LiveViewMobile parent;
    public LiveJNILib mLiveLib;

    private DvrCapabilityTask dvrCapabilityTask;
    private NvrCapabilityTask nvrCapabilityTask;
    private SetDvrChTask setdvrchtask;

    private LiveOO o = new LiveOO();
    /**
     * One slot per tile. 36 is the largest channel count handled by the layouts below.
     */
    private boolean[] WaitForIFrame = new boolean[36];			//wait for I-Frame when switching channel
    private int[] DecodeSkipCnt = new int[36];				//frames to skip while waiting for I-Frame

    private boolean PlayAudioFlag = false;
    public boolean NVR_SingleCHFlag = false;
    /**
     * Starting value is the six-tile layout code, which matches NVR_CUT_BASE 6 and NVR_CUT_PANEL
     * 61 (page 1).
     */
    public int CurrentCH = 8020;
    public int newCurrentCH = CurrentCH;
    public int tmpCurrentCH = CurrentCH;
    /**
     * Layout code left when the view last moved to a single channel.
     */
    public int tmpCurrentCut = 8020;
    /**
     * Set when a single channel is opened from a layout. It stops the next layout request from
     * advancing the page.
     */
    public boolean CutTouchToChFlag = false;
    public int NVR_CUT_BASE = 6;
    public int NVR_CUT_PANEL = 61;
//***********************************************************************
// SetDVRCh
//***********************************************************************
    public void setDVRCH(int CmdId) {
        if (CmdId < 1) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId="+CmdId);
            return;
        }

        // A number above the channel count but below the first layout code is neither a channel
        // nor a layout. It is replaced with the last layout in tmpCurrentCH if there is one.
        // Otherwise it becomes six tiles for more than 4 channels, two tiles for a 2-channel NVR
        // box, or else four tiles.
        if (o.IsIndep && CmdId > o.VideoChNum && CmdId < 8017) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId="+CmdId);
            if (tmpCurrentCH >= 8017) {
                CmdId = tmpCurrentCH;
            } else if (o.VideoChNum > 4) {
                CmdId = 8020;
            } else if (o.IsNvrBox && o.VideoChNum == 2) {
                CmdId = 8023;
            } else {
                CmdId = 8017;
            }
            LOG(TypeDefine.LL.W, "setDVRCH tune to :"+CmdId);
        }
        // Gestures are enabled only when a single channel fills the view.
        parent.setGesturePanel(CmdId <= o.VideoChNum);

        LOG(TypeDefine.LL.V, "setDVRCH => "+CmdId);

        // For these device types, CurrentCH follows every request. Otherwise it is left unchanged
        // here.
        if (o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
            CurrentCH = CmdId;
        }
        // The && order keeps the IsNvrCh index inside the channel range, since it is only read
        // when CmdId <= VideoChNum. CmdId is at least 1 here, so CmdId-1 is never negative.
        o.IsGoNvr = (CmdId <= o.VideoChNum) && o.IsIndep && (o.IsNVR || (o.IsHybrid && o.IsNvrCh[CmdId-1]));
        LOG(TypeDefine.LL.V, "setDVRCH 000 CurrentCH="+CurrentCH+", newCurrentCH="+newCurrentCH);
        // Moving from a layout to a single channel. The layout is kept in tmpCurrentCut, and
        // CutTouchToChFlag makes the next layout request reopen the same page instead of
        // advancing. This must run before newCurrentCH is overwritten below, because it tests the
        // previous value.
        if (CmdId <= o.VideoChNum && newCurrentCH > o.VideoChNum)
        {
            CutTouchToChFlag = true;
            // 8020 is also the starting value of newCurrentCH. When CurrentCH already holds a
            // layout code, that code is used as the layout being left.
            if (o.IsOldDvrChIndep && newCurrentCH == 8020 && CurrentCH > o.VideoChNum) {
                newCurrentCH = CurrentCH;
            }
            tmpCurrentCut = newCurrentCH;
            // In independent mode tmpCurrentCH is not changed here, so it keeps whatever layout it
            // held before. It is used above to redirect out-of-range numbers.
            if (!o.IsIndep) {
                tmpCurrentCH = newCurrentCH;
            }
        }
        newCurrentCH = CmdId;
        LOG(TypeDefine.LL.I, "newCurrentCH = "+CmdId+", o.IsGoNvr="+o.IsGoNvr+", tmpCurrentCut="+tmpCurrentCut+", tmpCurrentCH="+tmpCurrentCH);
        // Stream 0 waits for an I-frame after every switch. The skip count of 2 holds only for the
        // independent single-channel path. The other single-channel path and the layout path reset
        // it to 0.
        WaitForIFrame[0] = true;
        DecodeSkipCnt[0] = 2;


        if (CmdId <= o.VideoChNum)
        {
            if (o.IsIndep || o.IsDVR_Solo || (o.IsOldDvrChIndep && o.DvrNetIndep.equals("true")))
            {
                String command = "video_ch=" + CmdId;

                // Audio follows the video channel only while audio is playing, in independent
                // mode, and when the channel has audio. Nothing is sent or refreshed if audio is
                // already on this channel.
                if (PlayAudioFlag && o.IsIndep && CmdId <= o.AudioChNum) {
                    if (parent.AudioOnChannel != CmdId) {
                        command += "&audio_ch=" + CmdId;
                        LOG("setDVRCH("+CmdId+") -> delayDisplayAudioChButtonsEnable() -> AudioOnChannel="+CmdId);
                        parent.AudioOnChannel = CmdId;
                        if (parent.AudioChShowFlag) {
                            parent.delayDisplayAudioChButtonsEnable();
                        }
                    }
                }

                command += PelmetraLib.getVideoSource(o);
                LOG(TypeDefine.LL.V, "Live.setDVRCH("+CmdId+") SetParameter(1, "+command+")");
                mLiveLib.SetParameter(1, command);

                // Stream 0 now shows only CmdId. The layout path below turns this off again with
                // channel 0.
                mLiveLib.SetNvrSingleCh(0, CmdId);

                NVR_SingleCHFlag = true;
                o.NvrSingleCh = CmdId;

                if (o.IsGoNvr) {
                    nvrCapabilityTask = new NvrCapabilityTask();
                    PelmetraLib.executeAsyncTask(nvrCapabilityTask, 0);
                } else if (o.hasEZum != null && o.hasEZum.length > (CmdId-1) && o.hasEZum[CmdId-1] && o.myEZum[CmdId-1] == null) {
                    dvrCapabilityTask = new DvrCapabilityTask();
                    PelmetraLib.executeAsyncTask(dvrCapabilityTask, CmdId);
                }
            }
            else
            {
                LOG("setDVRCH("+CmdId+") -> setdvrchtask()");
                // The new channel goes to the library before the task is started. Decoding skips
                // no frames, and the saved image size is cleared because the stream changes on the
                // device side.
                mLiveLib.SetDvrNewCh(CmdId);
                setdvrchtask = new SetDvrChTask();
                PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
                tmpCurrentCH = CmdId;
                DecodeSkipCnt[0] = 0;
                mLiveLib.ClearTempImgSize(0);
            }
        }else if (o.IsIndep)
        {
            // Codes 8017 and above are multi-channel layouts. NVR_CUT_BASE is the tile count, and
            // NVR_CUT_PANEL is the tile count times ten plus the page number. For example, base 4
            // page 2 is 42 and base 16 page 3 is 163. Asking for the same layout again advances
            // one page and wraps back to page 1. When CutTouchToChFlag is set, the page stays as
            // it was. A panel value left over from another base falls to the last branch of each
            // chain and becomes page 1.
            String command = "video_ch=";

            if (CmdId == 8023) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
                command = "video_ch=" + "1 2";
            } else if (CmdId == 8017) {
                NVR_CUT_BASE = 4;
                if (o.VideoChNum == 4) {
                    NVR_CUT_PANEL = 41;
                    command = "video_ch=" + "1 2 3 4";
                } else if (o.VideoChNum == 6) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "3 4 5 6";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 8) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 9) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        // The last page is shifted back so all four tiles are filled. With 9
                        // channels, page 3 shows 6-9 and overlaps page 2. The last pages of other
                        // layouts below do the same, e.g. 11-16 for six tiles of 16 channels.
                        command = "video_ch=" + "6 7 8 9";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        command = "video_ch=" + "9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else if (NVR_CUT_PANEL == 43) {
                            NVR_CUT_PANEL = 44;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        command = "video_ch=" + "9 10 11 12";
                    } else if (NVR_CUT_PANEL == 44) {
                        command = "video_ch=" + "13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            } else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }

                        if (NVR_CUT_PANEL == 42) {
                            command = "video_ch=" + "5 6 7 8";
                        } else if (NVR_CUT_PANEL == 43) {
                            command = "video_ch=" + "9 10 11 12";
                        } else if (NVR_CUT_PANEL == 44) {
                            command = "video_ch=" + "13 14 15 16";
                        } else if (NVR_CUT_PANEL == 45) {
                            command = "video_ch=" + "17 18 19 20";
                        } else if (NVR_CUT_PANEL == 46) {
                            command = "video_ch=" + "21 22 23 24";
                        } else if (NVR_CUT_PANEL == 47) {
                            command = "video_ch=" + "25 26 27 28";
                        } else if (NVR_CUT_PANEL == 48) {
                            command = "video_ch=" + "29 30 31 32";
                        } else if (NVR_CUT_PANEL == 49) {
                            command = "video_ch=" + "33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4";
                            NVR_CUT_PANEL = 41;
                        }
                    }
                }
            } else if (CmdId == 8020) {
                NVR_CUT_BASE = 6;
                if (o.VideoChNum == 6) {
                    NVR_CUT_PANEL = 61;
                    command = "video_ch=" + "1 2 3 4 5 6";
                } else if (o.VideoChNum == 8 || o.VideoChNum == 9) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        command = "video_ch=" + (o.VideoChNum==8?"3 4 5 6 7 8":"4 5 6 7 8 9");
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        command = "video_ch=" + "7 8 9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            NVR_CUT_PANEL = 63;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        command = "video_ch=" + "7 8 9 10 11 12";
                    } else if (NVR_CUT_PANEL == 63) {
                        command = "video_ch=" + "11 12 13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            } else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }

                        if (NVR_CUT_PANEL == 62) {
                            command = "video_ch=" + "7 8 9 10 11 12";
                        } else if (NVR_CUT_PANEL == 63) {
                            command = "video_ch=" + "13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 64) {
                            command = "video_ch=" + "19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 65) {
                            command = "video_ch=" + "25 26 27 28 29 30";
                        } else if (NVR_CUT_PANEL == 66) {
                            command = "video_ch=" + "31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6";
                            NVR_CUT_PANEL = 61;
                        }
                    }
                }
            } else if (CmdId == 8018) {
                // Nine tiles. With 8 channels the single page shows 1-8 and leaves one tile empty.
                NVR_CUT_BASE = 9;
                if (o.VideoChNum == 8 || o.VideoChNum == 9) {
                    NVR_CUT_PANEL = 91;
                    command = "video_ch=" + (o.VideoChNum==8?"1 2 3 4 5 6 7 8":"1 2 3 4 5 6 7 8 9");
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }

                    if (NVR_CUT_PANEL == 92) {
                        command = "video_ch=" + "4 5 6 7 8 9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                        NVR_CUT_PANEL = 91;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }

                    if (NVR_CUT_PANEL == 92) {
                        command = "video_ch=" + "8 9 10 11 12 13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                        NVR_CUT_PANEL = 91;
                    }
                } else if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            } else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }

                        if (NVR_CUT_PANEL == 92) {
                            command = "video_ch=" + "10 11 12 13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 93) {
                            command = "video_ch=" + "19 20 21 22 23 24 25 26 27";
                        } else if (NVR_CUT_PANEL == 94) {
                            command = "video_ch=" + "28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                            NVR_CUT_PANEL = 91;
                        }
                    }
                }
            } else if (CmdId == 8021) {
                NVR_CUT_BASE = 12;
                if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            } else {
                                NVR_CUT_PANEL = 121;
                            }
                        }

                        if (NVR_CUT_PANEL == 122) {
                            command = "video_ch=" + "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 123) {
                            command = "video_ch=" + "25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12";
                            NVR_CUT_PANEL = 121;
                        }
                    }
                }
            } else if (CmdId == 8019) {
                NVR_CUT_BASE = 16;
                if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            } else {
                                NVR_CUT_PANEL = 161;
                            }
                        }

                        if (NVR_CUT_PANEL == 162) {
                            command = "video_ch=" + "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (NVR_CUT_PANEL == 163) {
                            command = "video_ch=" + "21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                            NVR_CUT_PANEL = 161;
                        }
                    }
                } else {
                    // Without a super DVR, 16 tiles always show channels 1-16 on one page.
                    NVR_CUT_PANEL = 161;
                    command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                }
            }
            LOG("new ch NVR_CUT_PANEL="+NVR_CUT_PANEL+", NVR_CUT_BASE="+NVR_CUT_BASE);
            // Only the layout path checks mLiveLib for null. Every other path calls it directly.
            if (mLiveLib != null) mLiveLib.SetCutPanel(0, NVR_CUT_PANEL);
            if (mLiveLib != null) mLiveLib.SetCutBase(0, NVR_CUT_BASE);

            // Tile 0 was already marked above. Here tiles 1 to base-1 also wait for an I-frame.
            // Math.min keeps the index inside the 36-slot arrays.
            for (int i=1; i<Math.min(WaitForIFrame.length, NVR_CUT_BASE); i++) {
                WaitForIFrame[i] = true;
                DecodeSkipCnt[i] = 0;
            }
            DecodeSkipCnt[0] = 0;

            command = command + PelmetraLib.getVideoSourceMultiCut(o);
            LOG(TypeDefine.LL.V, "Live.setDVRCH("+CmdId+") mLiveLib.SetParameter(1, "+command+")");
            if (mLiveLib != null) mLiveLib.SetParameter(1, command);

            // Channel 0 turns single-channel mode off in the library. CutTouchToChFlag is cleared
            // after one use, so the next repeated request for this layout advances a page again.
            if (mLiveLib != null) mLiveLib.SetNvrSingleCh(0, 0);
            NVR_SingleCHFlag = false;
            CutTouchToChFlag = false;
        }else if (o.IsDVR_DepSetCh)
        {
            LOG(TypeDefine.LL.V, "IsDVR_DepSetCh -> SetDvrChTask() => "+CmdId);
            mLiveLib.SetDvrNewCh(CmdId);
            setdvrchtask = new SetDvrChTask();
            PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
        }
        else
        {
            LOG(TypeDefine.LL.V, "aa SetParameter => 0");
            // Channel 0 in the request means the device chooses what to send. The actual layout is
            // set through the task below.
            mLiveLib.SetParameter(1, "video_ch=" + 0);
            // The layout is only sent when it differs from tmpCurrentCH. tmpCurrentCH is then set
            // to 0, so the next request for any layout is sent even if it repeats this one.
            if (CmdId != tmpCurrentCH)
            {
                LOG(TypeDefine.LL.V, "sss SetDvrChTask() => "+CmdId);
                mLiveLib.SetDvrNewCh(CmdId);
                setdvrchtask = new SetDvrChTask();
                PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
            }
            else
            {
                LOG(TypeDefine.LL.D, "aa tmpCurrentCH = "+tmpCurrentCH);
            }
            tmpCurrentCH = 0;
            CutTouchToChFlag = false;
        }

        // The live record button state depends on the channel just chosen.
        if (parent.CareLiveRecord) {
            parent.updateLiveRecordBtn();
        }
    }
}
