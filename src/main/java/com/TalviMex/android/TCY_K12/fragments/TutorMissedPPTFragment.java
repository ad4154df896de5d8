/*
 * Loads a batch, subject and topic cascade for the stored beta_id, lets the user pick one of each,
 * then lists the missed topics for that choice and lets a row be tapped to request its PPT. Every
 * request is a CallAddr with this fragment as listener, and getWebResponse routes each reply by
 * its SERVICE_TYPE: schedule topics go to setResult, missed-PPT results fill the list, and a PPT
 * request reply re-runs the search. The spinner listeners write batch_id, subject_id and topic_id,
 * and the search button, onResume, the view-more link and the PPT-request reply all read them
 * back. Nothing loads until updateLayout or a retry tap calls the no-argument executeQuery.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.BatchSpinnerAdapter;
import com.TalviMex.android.TCY_K12.adapters.MissedTopicAdapter;
import com.TalviMex.android.TCY_K12.adapters.SubjectSpinnerAdapter;
import com.TalviMex.android.TCY_K12.adapters.TopicNameSpinnerAdapter;
import com.TalviMex.android.TCY_K12.classes.MissedPPTStatus;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.Missed_Topic;
import com.TalviMex.android.TCY_K12.model.PPTSubjectBean;
import com.TalviMex.android.TCY_K12.model.PPTTopicBean;
import com.TalviMex.android.TCY_K12.model.PPTTopicNameBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorMissedPPTFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, MissedTopicAdapter.ClickListener {

    /**
     * Root of the inflated layout, set in onCreateView and used only for the view lookups there.
     */
    View view;

    CardView section1, section2;
    Spinner spinner_batch, spinner_product, spinner_topic;
    RecyclerView leave_list;
    ImageView no_network;
    TextView error_message, view_more;
    LinearLayoutManager layoutManager;
    MissedTopicAdapter adapter_missed;
    ScrollView scroll;

    /**
     * Form and request for the schedule-topics load only; the missed-PPT and PPT-request calls
     * build their own local forms and tasks.
     */
    private FormBody.Builder body;
    private CallAddr task;
    Button search_btn;
    /**
     * Each of the three spinner lists starts with a placeholder row at index 0, so a spinner
     * position is also the list index and position 0 always means nothing chosen.
     */
    List<PPTTopicBean> batch_list = new ArrayList<>();
    List<PPTSubjectBean> product_list = new ArrayList<>();
    List<PPTTopicNameBean> topic_list = new ArrayList<>();
    /**
     * Holds the same rows as the adapter, in the same order, so the row position passed to
     * ItemClicked can index this list directly.
     */
    ArrayList<Missed_Topic> missedModel = new ArrayList<>();

    /**
     * An empty string means that level is not chosen; the search button and onResume require all
     * three to be non-empty before a missed-PPT query is sent.
     */
    String topic_id = "", subject_id = "", batch_id = "", ap_id = "";

    /**
     * Set when the view-more link opens MissedPPTStatus, so the list is reloaded once the user
     * comes back.
     */
    boolean isMissePPTRequest = false;

    /**
     * Binds the views and the results adapter but sends no request; the spinner data arrives only
     * after updateLayout or a retry tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.tutor_missed_ppt, container, false);

        scroll = (ScrollView) view.findViewById(R.id.scroll);
        section1 = (CardView) view.findViewById(R.id.section1);
        spinner_batch = (Spinner) view.findViewById(R.id.spinner_batch);
        spinner_product = (Spinner) view.findViewById(R.id.spinner_product);
        spinner_topic = (Spinner) view.findViewById(R.id.spinner_topic);

        section2 = (CardView) view.findViewById(R.id.section2);
        leave_list = (RecyclerView) view.findViewById(R.id.leave_list);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        view_more = (TextView) view.findViewById(R.id.view_more);
        // view_more, no_network and error_message are given this fragment's click handler here.
        view_more.setOnClickListener(this);
        no_network.setOnClickListener(this);
        error_message = (TextView) view.findViewById(R.id.error_message);
        error_message.setOnClickListener(this);
        // Its click handler is attached later, each time a real topic is picked in the topic
        // spinner.
        search_btn = (Button) view.findViewById(R.id.search_btn);

        adapter_missed = new MissedTopicAdapter(getActivity());
        // Row taps reach ItemClicked through this listener.
        adapter_missed.setClickListener(TutorMissedPPTFragment.this);

        leave_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        leave_list.setHasFixedSize(true);
        leave_list.setAdapter(adapter_missed);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only when the reload is actually sent, so if any of the three ids is
        // empty it stays set for the next resume.
        if(isMissePPTRequest){
            if (!batch_id.equalsIgnoreCase("") && !subject_id.equalsIgnoreCase("") && !topic_id.equalsIgnoreCase("")) {
                executeQuery(batch_id, subject_id, topic_id);
                isMissePPTRequest = false;
            }
        }
    }

    /**
     * Public entry point that starts the schedule-topics load.
     */
    public void updateLayout() {
        CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
        executeQuery();
    }


    /**
     * When online, posts beta_id to student_schedule_topics tagged STUDENT_SCHEDULE_TOPICS; the
     * reply goes through getWebResponse to setResult. When offline, it shows the no_network image,
     * whose tap calls this method again.
     */
    private void executeQuery() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            body = new FormBody.Builder()
                    .add("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            task = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "student_schedule_topics",
                    body, CommonUtilities.SERVICE_TYPE.STUDENT_SCHEDULE_TOPICS, this);
            CommonUtilities.showLoading(getActivity(), task, "Loading...", false, false);

            // The form stays hidden until setResult has built the spinners, which makes it visible
            // again.
            scroll.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            task.execute(new String[0]);

        } else {
            no_network.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.GONE);
        }
    }

    /**
     * Posts beta_id, batch_id, subject_id and the topic to student_schedule_topic_ppts, tagged
     * GET_MISSED_PPT. The topic argument is the topic name held in topic_id and is sent under the
     * key "topic".
     */
    public void executeQuery(String batchid, String subject_id, String topic) {
        error_message.setVisibility(View.GONE);

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder form = new FormBody.Builder();

            form.add("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            form.add("batch_id", batchid);
            form.add("subject_id", subject_id);
            form.add("topic", topic);

            CallAddr task = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "student_schedule_topic_ppts",
                    form, CommonUtilities.SERVICE_TYPE.GET_MISSED_PPT, this);
            CommonUtilities.showLoading(getActivity(), task, "Please wait...", false, false);

            no_network.setVisibility(View.GONE);
            // The form stays visible here because the spinners are already filled; only section2
            // changes when the reply arrives.
            scroll.setVisibility(View.VISIBLE);

            task.execute(new String[0]);
        } else {

            no_network.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE methodName) {
        // Runs for every reply type, so the spinner shown by whichever request started it is
        // closed; unlisted types are ignored.
        CommonUtilities.hideLoading();
        switch (methodName) {
            case STUDENT_SCHEDULE_TOPICS:
                setResult(result, methodName);
                break;

            case GET_MISSED_PPT:
                try {
                    CommonUtilities.hideLoading();

                    JSONObject jobj = new JSONObject(result);
                    // On success the old rows are cleared, then at most three new rows are added.
                    // Example: 5 entries give size 3 with view_more shown; 2 entries give size 2
                    // with view_more hidden; 0 entries hide section2. Otherwise the server message
                    // is shown in a dialog.
                    if (jobj.getInt("success") == 1) {
                        if (adapter_missed.list != null) {
                            // Both lists are cleared together so missedModel and the adapter stay
                            // index-aligned for ItemClicked.
                            missedModel.clear();
                            adapter_missed.list.clear();
                        }
                        JSONArray jsonArray = jobj.getJSONArray("missed_topics");

                        // only the first three entries are shown here
                        int size = 3;

                        if (size > jsonArray.length()) {
                            size = jsonArray.length();
                        }

                        if (jsonArray.length() > 3) {
                            view_more.setVisibility(View.VISIBLE);
                        } else {
                            view_more.setVisibility(View.GONE);
                        }

                        if (jsonArray.length() != 0) {
                            section2.setVisibility(View.VISIBLE);
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Missed_Topic model = new Missed_Topic();
                                model.setTopic_name(jsonObject.getString("topic_name"));
                                model.setDate(jsonObject.getString("date"));
                                model.setTopic_id(jsonObject.getString("topic_id"));
                                model.setAp_id(jsonObject.getString("ap_id"));
                                // Each of these fields is required; a missing key throws, stops
                                // the loop and is only logged below.
                                model.setRequest_ppt(jsonObject.getInt("request_ppt"));

                                missedModel.add(model);

                                adapter_missed.addItem(model);

                            } //END FOR
                        } else {
                            section2.setVisibility(View.GONE);
                        }
                    } else {
                        String message = jobj.getString("message");
                        CommonUtilities.showDialog(getActivity(), "", message);
                    }// else end if
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed PPT List" + e.toString());
                }
                break;

            // After a successful request the search is sent again with the current selection, so
            // the rows show the server's updated request_ppt values.
            case USER_REQUEST_PPT: {
                try {
                    CommonUtilities.hideLoading();

                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("success") == 1) {
                        String message = jobj.getString("message");
                        CommonUtilities.showDialog(getActivity(), "", message);
                        executeQuery(batch_id, subject_id, topic_id);
                    } else {
                        String message = jobj.getString("message");
                        CommonUtilities.showDialog(getActivity(), "", message);
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed PPT" + e.toString());
                }

                break;
            }


        }
    }

    /**
     * Builds the whole batch, subject and topic cascade from one response. Each batch row keeps
     * its raw JSON in fullJson, and each subject row keeps its topics JSON. Later spinner levels
     * are therefore filled locally, with no further request. Any parse error hides the form and
     * shows a generic error message.
     */
    private void setResult(String result, final CommonUtilities.SERVICE_TYPE methodName) {

        try {
            // An empty reply shows the generic error; a null reply throws on isEmpty and lands in
            // the same message through the catch below.
            if (!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("success") == 1) {

                    batch_list.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("batches");

                    // Placeholder row; its id "0" is never used, because choosing position 0 sets
                    // batch_id to the empty string instead.
                    PPTTopicBean model = new PPTTopicBean();
                    model.setBatch_id("0");
                    model.setBatch_name("Select Batch");
                    model.setFullJson("");

                    batch_list.add(model);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        PPTTopicBean model1 = new PPTTopicBean();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        model1.setBatch_id(jsonObject1.getString("batch_id"));
                        model1.setBatch_name(jsonObject1.getString("batch_name"));

                        // The batch's JSON is stored as text and parsed again when the batch is
                        // picked, which is how the subject spinner is filled without another
                        // request.
                        model1.setFullJson(String.valueOf(jsonObject1));

                        batch_list.add(model1);
                    }

                    BatchSpinnerAdapter batchadapter = new BatchSpinnerAdapter(getActivity(), batch_list);
                    spinner_batch.setAdapter(batchadapter);
                    spinner_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected ", "position " + i);

                            CommonUtilities._Log(CommonUtilities.logs.e, "setFullJson ", "position " + batch_list.get(i).getFullJson());
                            CommonUtilities._Log(CommonUtilities.logs.e, "getBatchId ", "position " + batch_list.get(i).getBatch_id());

                            String FullJson = batch_list.get(i).getFullJson();

                            // Choosing the placeholder hides every later control and the results,
                            // and clears batch_id; subject_id and topic_id keep their values.
                            if (i == 0) {
                                spinner_product.setVisibility(View.GONE);
                                spinner_topic.setVisibility(View.GONE);
                                search_btn.setVisibility(View.GONE);
                                section2.setVisibility(View.GONE);
                                batch_id = "";
                            } else {
                                batch_id = batch_list.get(i).getBatch_id();
                                // Any real batch change drops the current results so shown rows
                                // always match the selection.
                                if (adapter_missed.list != null) {
                                    missedModel.clear();
                                    adapter_missed.list.clear();
                                    section2.setVisibility(View.GONE);
                                }

                                try {
                                    product_list.clear();
                                    JSONObject jsonObject = new JSONObject(FullJson);
                                    JSONArray jsonArray = jsonObject.getJSONArray("subjects");

                                    PPTSubjectBean model = new PPTSubjectBean();
                                    model.setSubject_id("");
                                    model.setSubject_name("Select Subject");
                                    model.setFullTopicJson("");

                                    product_list.add(model);

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        PPTSubjectBean model1 = new PPTSubjectBean();
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        model1.setSubject_id(jsonObject1.getString("subject_id"));
                                        model1.setSubject_name(jsonObject1.getString("subject_name"));

                                        // Each subject object must hold a nested object keyed by
                                        // its own subject_name value, for example "Maths" reads
                                        // jsonObject1.getJSONObject("Maths"), and that nested
                                        // object must contain a "topics" array.
                                        model1.setFullTopicJson(String.valueOf(jsonObject1.getJSONObject(jsonObject1.getString("subject_name"))));

                                        product_list.add(model1);
                                    }

                                    SubjectSpinnerAdapter subjectadapter = new SubjectSpinnerAdapter(getActivity(), product_list);
                                    spinner_product.setAdapter(subjectadapter);
                                    spinner_product.setVisibility(View.VISIBLE);
                                    spinner_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected ", "position " + i);

                                            CommonUtilities._Log(CommonUtilities.logs.e, "setFullJson ", "position " + product_list.get(i).getFullTopicJson());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "getsubjectId ", "position " + product_list.get(i).getSubject_id());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "getsubjectName ", "position " + product_list.get(i).getSubject_name());

                                            String FullJson = product_list.get(i).getFullTopicJson();

                                            // Same reset as the batch level: hides the topic
                                            // spinner, button and results, and clears only
                                            // subject_id.
                                            if (i == 0) {
                                                spinner_topic.setVisibility(View.GONE);
                                                search_btn.setVisibility(View.GONE);
                                                section2.setVisibility(View.GONE);
                                                subject_id = "";
                                            } else {
                                                subject_id = product_list.get(i).getSubject_id();

                                                if (adapter_missed.list != null) {
                                                    missedModel.clear();
                                                    adapter_missed.list.clear();
                                                    section2.setVisibility(View.GONE);
                                                }

                                                try {
                                                    topic_list.clear();
                                                    JSONObject jsonObject = new JSONObject(FullJson);
                                                    // Topics are a plain array of strings, with no
                                                    // separate id for each topic.
                                                    JSONArray jsonArray = jsonObject.getJSONArray("topics");

                                                    PPTTopicNameBean model = new PPTTopicNameBean();
                                                    model.setTopic_name("Select Topic");

                                                    topic_list.add(model);

                                                    for (int j = 0; j < jsonArray.length(); j++) {
                                                        PPTTopicNameBean model1 = new PPTTopicNameBean();
                                                        model1.setTopic_name(jsonArray.getString(j));
                                                        topic_list.add(model1);

                                                    }
                                                    TopicNameSpinnerAdapter topicadapter = new TopicNameSpinnerAdapter(getActivity(), topic_list);
                                                    spinner_topic.setAdapter(topicadapter);
                                                    spinner_topic.setVisibility(View.VISIBLE);
                                                    spinner_topic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            if (i == 0) {
                                                                search_btn.setVisibility(View.GONE);
                                                                section2.setVisibility(View.GONE);
                                                                topic_id = "";
                                                            } else {
                                                                // The topic name itself serves as topic_id and is
                                                                // later sent as the "topic" form field.
                                                                topic_id = topic_list.get(i).getTopic_name();

                                                                if (adapter_missed.list != null) {
                                                                    missedModel.clear();
                                                                    adapter_missed.list.clear();
                                                                    section2.setVisibility(View.GONE);
                                                                }

                                                                search_btn.setVisibility(View.VISIBLE);
                                                                // A new click handler replaces the old one on every
                                                                // topic pick; it reads the three fields when
                                                                // clicked, so the latest selections are always used.
                                                                search_btn.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        if (!batch_id.equalsIgnoreCase("") && !subject_id.equalsIgnoreCase("") && !topic_id.equalsIgnoreCase("")) {

                                                                            executeQuery(batch_id, subject_id, topic_id);

                                                                        } else {
                                                                            CommonUtilities.showSnack(scroll, "Please select all field");
                                                                        }
                                                                    }
                                                                });

                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });

                                                } catch (Exception e2) {

                                                }
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                } catch (Exception e1) {

                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // The form is shown only after the batch spinner and its listener are in
                    // place.
                    scroll.setVisibility(View.VISIBLE);
                } else {
                    // A reply whose success is not 1 hides the form and shows the text
                    // CommonUtilities.checkErrorMessage derives from the raw reply.
                    scroll.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    error_message.setText(CommonUtilities.checkErrorMessage(result));
                    error_message.setVisibility(View.VISIBLE);
                }
            } else {
                scroll.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                error_message.setText("Something went wrong.");
                error_message.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any parse failure at the batch level ends here; failures inside the subject and
            // topic listeners are swallowed there and only leave the next spinner unbuilt.
            scroll.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            error_message.setText("Something went wrong.");
            error_message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // view_more hands the current selection to MissedPPTStatus and sets the reload flag;
        // no_network and error_message both retry the schedule-topics load.
        switch (view.getId()) {
            case R.id.view_more:
                startActivity(new Intent(getActivity(), MissedPPTStatus.class).putExtra("batch_id", batch_id)
                        .putExtra("subject_id", subject_id).putExtra("topic_id", topic_id));
                isMissePPTRequest = true;
                break;
            case R.id.no_network:
                executeQuery();
                break;
            case R.id.error_message:
                executeQuery();
                break;
        }
    }

    @Override
    public void ItemClicked(View view, int position) {

        // Rows with an empty topic_id do nothing when tapped.
        if (missedModel.get(position).getTopic_id().equalsIgnoreCase("")) {

        } else {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                FormBody.Builder form = new FormBody.Builder();

                // The user_id field carries the value stored under the beta_id preference.
                form.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
                form.add("topic_id", missedModel.get(position).getTopic_id());
                form.add("ap_id", missedModel.get(position).getAp_id());

                CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "user_request_ppt", form,
                        CommonUtilities.SERVICE_TYPE.USER_REQUEST_PPT, this);

                // A null task is passed here, unlike the other loaders; the reply comes back to
                // getWebResponse as USER_REQUEST_PPT.
                CommonUtilities.showLoading(getActivity(), null, "Please wait...", false, false);

                addr.execute(new String[0]);

            } else {
                CommonUtilities.showSnack(scroll, "Please check your internet connection.");
            }
        }
    }
}
