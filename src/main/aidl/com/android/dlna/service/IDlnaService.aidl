package com.android.dlna.service;

interface IDlnaService {
    void stop();
    void pause();
    void start();
    boolean play(String path, int type, int index);
    void seekTo(int msec, int action);
    List<String> getDlnaDeviceList();
    int getCurrentPostion();
    void setVolume(int vol);
    boolean isDlnaAuto();
    int getDlnaMode();
    void setDlnaMode(int mode);
    int getDeviceID();
    boolean setDateSource(String path, int type, int index, in String[] musicmeta);
}
