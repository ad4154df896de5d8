package com.TalviMex.android.TCY_K12.model;

/**
 * A SubjectHandler that two entries with the same subject_id equal, so a set keeps one of them.
 */
public class SubjectsHandler extends SubjectHandler {

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubjectsHandler))
            return false;
        String id = ((SubjectsHandler) o).getSubject_id();
        return getSubject_id() == null ? id == null : getSubject_id().equals(id);
    }

    @Override
    public int hashCode() {
        return getSubject_id() == null ? 0 : getSubject_id().hashCode();
    }
}
