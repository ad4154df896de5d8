package com.TalviMex.android.TCY_K12.model;

public class MyTrainerHandler {

    int topic_id;
    /**
     * taskCompleted is an int rather than a boolean, so any value can be stored; the class does
     * not limit it to 0 and 1.
     */
    int taskCompleted, trainerId;
    /**
     * subject_id is text here while topic_id is an int, so comparing the two ids needs a
     * conversion.
     */
    String weak_area,subject_id;
    String video_link, note_link, ex_suggestion;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setTopic_id(int topic_id){
        this.topic_id=topic_id;
    }
    public int getTopic_id(){
        return topic_id;
    }
    public void setWeak_area(String weak_area){
        this.weak_area=weak_area;
    }
    public void setVideo_link(String video_link){
        this.video_link=video_link;
    }
    public void setTrainerId(int trainerId){
            this.trainerId=trainerId;
    }
    public void setTaskCompleted(int taskCompleted){
        this.taskCompleted=taskCompleted;
    }
    public void setNote_link(String note_link){
        this.note_link=note_link;
    }
    public void setEx_suggestion(String ex_suggestion){
        this.ex_suggestion=ex_suggestion;
    }
    public String getWeak_area(){
        return weak_area;
    }
    public String getVideo_link(){
        return video_link;
    }
    public int getTrainerId(){
        return trainerId;
    }
    public int getTaskCompleted(){
        return taskCompleted;
    }
    public String getNote_link(){
        return note_link;
    }
    public String getEx_suggestion(){
        return ex_suggestion;
    }
}
