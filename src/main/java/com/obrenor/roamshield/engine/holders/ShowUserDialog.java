package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Text for a yes/no dialog; the name is always the SHOW_USER_DIALOG response value.
 */
public class ShowUserDialog extends AbstractMessage{

    private String dialogName;
    private String title;
    private String content;
    private String btnYesText;
    private String btnNoText;
    private String pleaseWaitMessageYes;
    private String pleaseWaitMessageNo;
    private String destinationGUID;

    /**
     * Every field is stored as given, with no null checks. The two please-wait messages have no
     * setters, so only this constructor sets them.
     */
    public ShowUserDialog(String id, String dialogName, String title,
                          String content, String btnYesText,
                          String btnNoText,
                          String pleaseWaitMessageYes,
                          String pleaseWaitMessageNo,
                          String destinationGUID){

        this.id = id;
        this.dialogName = dialogName;
        this.title = title;
        this.content = content;
        this.btnYesText = btnYesText;
        this.btnNoText = btnNoText;
        this.pleaseWaitMessageYes = pleaseWaitMessageYes;
        this.pleaseWaitMessageNo = pleaseWaitMessageNo;
        this.name = ServerResponse.SHOW_USER_DIALOG.getValue();
        this.destinationGUID = destinationGUID;
    }

    public String getDialogName() {
        return dialogName;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnYesText() {
        return btnYesText;
    }

    public void setBtnYesText(String btnYesText) {
        this.btnYesText = btnYesText;
    }

    public String getBtnNoText() {
        return btnNoText;
    }

    /**
     * Note the capital "NO" in this setter's name; it writes the same btnNoText field that
     * getBtnNoText reads.
     */
    public void setBtnNOText(String btnNoText) {
        this.btnNoText = btnNoText;
    }

    public String getPleaseWaitMessageYes() {
        return pleaseWaitMessageYes;
    }

    public String getPleaseWaitMessageNo() {
        return pleaseWaitMessageNo;
    }

    public String getDestinationGUID(){
        return destinationGUID;
    }

    public void setDestinationGUID(String destinationGUID) {
        this.destinationGUID = destinationGUID;
    }
}
