/*
 * Builds the fixed feedback options offered after a test is rated 3, 4 or 5, with a mock variant
 * (is_mock 1) and a regular variant (is_mock 0) for each rating. Every call creates a new list of
 * new unchecked objects, so a screen can tick options without changing what later calls return.
 * Ids run from 8 to 29 across the six lists without repeats, so an id alone picks out both the
 * text and the variant.
 */
package com.TalviMex.android.TCY_K12.utils;

import com.TalviMex.android.TCY_K12.model.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {
    /**
     * Rating 3 for mock tests uses ids 8 to 11.
     */
    public static List<RateTestHandler> getMockRatingThree(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(8,"Irrelevant Test Pattern/Question Type",3,1));
        list.add(addHandler(9,"User Interface does not match official",3,1));
        list.add(addHandler(10,"Errors in Questions",3,1));
        list.add(addHandler(11,"Technical Issues",3,1));

        return list;
    }

    /**
     * Rating 3 for regular tests uses ids 12 to 15. Its wording differs from the mock list only in
     * the interface option.
     */
    public static List<RateTestHandler> getRatingThree(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(12,"Irrelevant Test Pattern/Question Type",3,0));
        list.add(addHandler(13,"User Interface Not Friendly",3,0));
        list.add(addHandler(14,"Errors in Questions",3,0));
        list.add(addHandler(15,"Technical Issues",3,0));

        return list;
    }

    public static List<RateTestHandler> getMockRatingFour(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(16,"Test Pattern/Question Types need updating",4,1));
        list.add(addHandler(17,"User Interface does not exactly match official",4,1));
        list.add(addHandler(18,"Question Quality needs Improvement",4,1));
        list.add(addHandler(19,"Technical Glitches need to be taken care of",4,1));

        return list;
    }

    public static List<RateTestHandler> getRatingFour(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(20,"Test Pattern/Question Types need updating",4,0));
        list.add(addHandler(21,"User Interface needs to be more friendly",4,0));
        list.add(addHandler(22,"Question Quality needs improvement",4,0));
        list.add(addHandler(23,"Technical Glitches need to be taken care of",4,0));

        return list;
    }

    /**
     * Rating 5 offers three options rather than four, with ids 24 to 26.
     */
    public static List<RateTestHandler> getMockRatingFive(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(24,"Great Questions",5,1));
        list.add(addHandler(25,"User Interface exactly matches official",5,1));
        list.add(addHandler(26,"Test Relevant for Exam",5,1));

        return list;
    }

    public static List<RateTestHandler> getRatingFive(){

        List<RateTestHandler>  list =   new ArrayList<>();

        list.add(addHandler(27,"Great Questions",5,0));
        list.add(addHandler(28,"Great Interface",5,0));
        list.add(addHandler(29,"Test Relevant for Exam",5,0));

        return list;
    }


    /**
     * Every option starts unchecked. The rating and is_mock passed here must match the list the
     * option is added to.
     */
    private static RateTestHandler addHandler(int id, String feedback_txt, int rating, int is_mock){
        RateTestHandler rateTestHandler =   new RateTestHandler();
        rateTestHandler.setId(id);
        rateTestHandler.setFeedback_txt(feedback_txt);
        rateTestHandler.setRating(rating);
        rateTestHandler.setIs_mock(is_mock);
        rateTestHandler.setChecked(false);

        return rateTestHandler;
    }
}
