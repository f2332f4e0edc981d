package com.ai.material.pro.bean;

import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.Serializable;
import java.util.List;

/**
 * An effect of the pro editor's effect list, as the server lists it (id, cover, zip, inputs), with
 * the state the list keeps: category type and action, download status (-1 none, 0 loading,
 * 1 done, 2 failed), the zip's path, and the font's status, URL and path.
 */
public class EffectItem implements Serializable {
    private int id;
    private String name;
    private String effImg;
    private String videoSource;
    private List<InputBean> inputList;
    private transient String effType = "";
    private transient int actionType;
    private transient int status = -1;
    private transient String effectZipPath;
    private transient int fontStatus;
    private transient String fontUrl;
    private transient String fontPath;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public String getEffImg() { return effImg; }
    public String getVideoSource() { return videoSource; }
    public List<InputBean> getInputList() { return inputList; }
    public String getEffType() { return effType; }
    public void setEffType(String effType) { this.effType = effType; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getEffectZipPath() { return effectZipPath; }
    public void setEffectZipPath(String effectZipPath) { this.effectZipPath = effectZipPath; }
    public int getFontStatus() { return fontStatus; }
    public void setFontStatus(int fontStatus) { this.fontStatus = fontStatus; }
    public String getFontUrl() { return fontUrl; }
    public void setFontUrl(String fontUrl) { this.fontUrl = fontUrl; }
    public String getFontPath() { return fontPath; }
    public void setFontPath(String fontPath) { this.fontPath = fontPath; }
}
