package com.TalviMex.android.TCY_K12.model;

public class QuestionNumberHandler {

    /**
     * The setter's parameter is named questionSelected, so it assigns the field without this.
     */
    private boolean isQuestionSelected;
    private String quesId;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public boolean isQuestionSelected() {
        return isQuestionSelected;
    }

    public void setQuestionSelected(boolean questionSelected) {
        isQuestionSelected = questionSelected;
    }

}
