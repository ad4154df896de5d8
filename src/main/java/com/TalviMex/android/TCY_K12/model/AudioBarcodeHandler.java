/*
 * Holds text, an id, an audio link, HTML, a question title and a transcript flag for one item.
 * Each value sits behind a getter and setter that only store and return it.
 */
package com.TalviMex.android.TCY_K12.model;

public class AudioBarcodeHandler {

    String text;
    String id;
    String audio_link;
    String html;
    String ques_title;

    public String getQues_title() {
        return ques_title;
    }

    public void setQues_title(String ques_title) {
        this.ques_title = ques_title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * isTranscript is a boxed Boolean that reads null until set, so unboxing getTranscript() into
     * a boolean before then throws NullPointerException.
     */
    Boolean isTranscript;

    public Boolean getTranscript() {
        return isTranscript;
    }

    public void setTranscript(Boolean transcript) {
        isTranscript = transcript;
    }


    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }



    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
