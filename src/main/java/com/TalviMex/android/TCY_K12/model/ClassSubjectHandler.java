package com.TalviMex.android.TCY_K12.model;

/**
 * A subject of the user's class, read from the class subject table: the id and name of a
 * SubjectHandler, under the name the filter screens use.
 */
public class ClassSubjectHandler extends SubjectHandler {
}
