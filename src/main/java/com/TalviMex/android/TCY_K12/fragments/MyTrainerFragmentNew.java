/*
 * Loads a list of trainer entries (weak area, exercise suggestion, video and note links,
 * completion flag) from a form-encoded POST, shows them in a RecyclerView, and lets the user
 * select entries and mark them completed with a second POST. executeQuery builds the load request
 * and starts a CallAddr task; both requests answer through getWebResponse, which switches on the
 * SERVICE_TYPE and fills the model list that was handed to the adapter. Selection lives in each
 * entry's completed value as -1, read by itemClicked, countSelectedItems and showDialog. Failures
 * and empty results switch between the main content, an error layout, a snackbar and the bravo
 * panel, while an optional CommunicationManager from the host mirrors title, menu and bravo
 * changes. onCreateView has to run before executeQuery or any toggle method, because it creates
 * the views, model and adapter those methods use.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyTrainerAdapterNew;
import com.TalviMex.android.TCY_K12.classes.MyTrainerNew;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyTrainerHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the result listener for its own network tasks and as the adapter's click listener, so
 * both the response and the selection flow return here.
 */
public class MyTrainerFragmentNew extends Fragment implements OnWebServiceResult, MyTrainerAdapterNew.ClickListener {
    private View rootView;
    /**
     * -1 means no subject filter; executeQuery stores a new value only when it is given one that
     * is zero or more.
     */
    int subject_id = -1;
    /**
     * LOAD is the only operation value executeQuery acts on; any other operation leaves it doing
     * nothing.
     */
    public static final int LOAD = 0;
    public static final int DONE = 1;
    public static final int PENDING = 0;
    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recycler;
    ImageView error_image;
    TextView error_message, no_text;
    Button btn_action;
    RelativeLayout bravo;
    ImageView image_bravo;
    TextView bravo_message;
    View main_content, error_layout;
    /**
     * operation, target_type and refresh keep the arguments of the last executeQuery call so the
     * retry button can repeat it.
     */
    int operation;
    int target_type, check;
    boolean refresh;
    String url;
    FormBody.Builder formBody;
    MyTrainerAdapterNew adapter;
    /**
     * Holds the parsed entries; the same list object is given to the adapter in onCreateView and
     * is cleared and refilled in place, followed by notifyDataSetChanged.
     */
    ArrayList<MyTrainerHandler> model;
    /**
     * Task is rebuilt on every load that passes the checks in executeQuery, so each execute call
     * runs a fresh CallAddr.
     */
    CallAddr Task;

    /**
     * showDialog returns early while this dialog is showing, so a second tap cannot stack another
     * prompt.
     */
    AlertDialog listDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_trainer_fragment_new,
                container, false);

        // The adapter is wired to the list before any data exists; entries appear only after
        // getWebResponse adds them and notifies it.
        no_text = rootView.findViewById(R.id.no_text);
        model = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recycler = rootView.findViewById(R.id.recycler);
        adapter = new MyTrainerAdapterNew(model, getActivity());
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
        adapter.setClickListener(this);

        bravo = rootView.findViewById(R.id.bravo);
        image_bravo = rootView.findViewById(R.id.image_bravo);
        bravo_message = rootView.findViewById(R.id.bravo_message);

        main_content = rootView.findViewById(R.id.main_content);
        error_layout = rootView.findViewById(R.id.error_layout);
        // initErrorLayout binds error_image, error_message and btn_action, which toggleErrorLayout
        // uses whenever the layout is made visible.
        initErrorLayout(error_layout);
        // Starting with VIEW_GONE shows main_content and hides the error layout until a load
        // decides otherwise.
        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,"","","",getActivity(),null);

        return rootView;

    }

    /**
     * The host may call this before onCreateView, when model is still null, which is why the guard
     * returns early; otherwise the floating menu is shown only while there are entries.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (model == null) {
            return;
        }
        if (model.size() == 0) {
            MyTrainerNew.fabMenu.setVisibility(View.GONE);
        } else {
            MyTrainerNew.fabMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The retry button first hides the error layout, then repeats executeQuery with the stored
     * arguments, including the stored subject_id, so a filtered load retries with the same filter.
     */
    private void initErrorLayout(View view){

        error_image = view.findViewById(R.id.error_image);
        error_message = view.findViewById(R.id.error_message);
        btn_action = view.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,"","","",getActivity(),null);
                executeQuery(operation,target_type,refresh, subject_id);
            }
        });

    }

    /**
     * Empty image, message or button_text strings mean "use the default", and none of them may be
     * null because isEmpty is called on each. For example, VIEW_VISIBLE with NO_NETWORK_LAYOUT and
     * all strings empty loads the no_internet drawable, the error_no_network text and the default
     * button text. NOTHING mode shows only the message, hiding image and button.
     * VIEW_SET_ALREADY_SHOW_SNACK leaves the current layout as it is and shows the message as a
     * snackbar on the given view. activity must be non-null whenever a default string is read from
     * it.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states error_view_states , CommonUtilities.error_mode error_mode,String image,String message,String button_text,Context activity,View view){

        boolean show = true;
        boolean show_image = true;
        boolean show_text = true;
        boolean show_button = true;

        boolean _set_image = !image.isEmpty();
        boolean _set_msg = !message.isEmpty();
        boolean _set_button = !button_text.isEmpty();

        // -1 stays only when a caller-supplied image is used, because every mode that reaches
        // Glide without an image string sets a drawable here, and NOTHING hides the image.
        int image_res = -1;

        switch (error_view_states){
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                main_content.setVisibility(View.VISIBLE);
                show = false;

                break;
            case VIEW_VISIBLE:
                show = true;
                main_content.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);

                switch (error_mode){

                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set","in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",_set_image +" ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage",_set_msg +" ");


                        if(!_set_image)
                            image_res = R.drawable.no_internet;
                        if(!_set_msg)
                            message = activity.getString(R.string.error_no_network);

                        break;
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set","Something went wrong");
                        if(!_set_image)
                            image_res = R.drawable.something_went_wrong;
                        if(!_set_msg){
                            if(activity!=null)
                                message = activity.getString(R.string.error_something_went_wrong);
                        }
                        break;

                    case NOTHING:
                        if(!_set_msg)
                            message = getString(R.string.error_something_went_wrong);
                        show_text = false;
                        show_image = false;
                        show_button = false;
                        break;

                }

                // Any visible mode without caller button text falls back to the shared error
                // button label.
                if(!_set_button)
                    button_text = activity.getString(R.string.error_button_text);
                break;

            // Used when entries are already on screen, so the list stays and only a snackbar
            // reports the problem.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                show = false;
                if(!_set_msg)
                    message = activity.getString(R.string.error_something_went_wrong);

                CommonUtilities.ShowSnackBar(view, message, true);
                break;

            default:
                show = false;
                break;
        }

        // show is true only for VIEW_VISIBLE, so VIEW_GONE and the snackbar case never touch the
        // error widgets.
        if(show) {

            try{
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout","in");

                if(show_image) {
                    error_image.setVisibility(View.VISIBLE);

                    // Loads either the caller's image string or the chosen drawable id, scaled to
                    // 200 by 200.
                    Glide.with(activity)
                            .load(_set_image ? image : image_res)
                            .override(200, 200)
                            .into(error_image);
                }
                else{
                    error_image.setVisibility(View.GONE);
                }

                // Messages that CommonUtilities.isHtml recognises are rendered as HTML; all others
                // are set as plain text.
                error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);

                if(show_button) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(button_text);
                }
                else
                    btn_action.setVisibility(View.GONE);
            }
            catch (Exception e){
                // Any failure while filling the error widgets is only logged, so the layout may
                // stay visible with old content.
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Requests run only for LOAD, and only when the list is empty or refresh is true. For example,
     * with 5 entries loaded and refresh false, nothing is sent and nothing on screen changes.
     */
    public void executeQuery(int operation, int target_type, boolean refresh, int subject_id) {

        CommonUtilities._Log(CommonUtilities.logs.e, "Execute", "refresh Called0");

        this.operation = operation;
        this.target_type = target_type;
        this.refresh = refresh;
        boolean execute = false;
        CommonUtilities._Log(CommonUtilities.logs.e, "executeQuery", "Called");
        if (operation == LOAD && (model != null && (model.size() <= 0 || refresh))) {
            execute = true;
            if (model.size() == 0) {
                MyTrainerNew.fabMenu.setVisibility(View.GONE);
            } else {
                MyTrainerNew.fabMenu.setVisibility(View.VISIBLE);
            }
            // Existing entries are cleared here only when online, so an offline refresh keeps the
            // old list on screen.
            if (model.size() > 0 && NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                model.clear();

            // The request posts action, user_id from shared preferences and target_type, plus
            // subject_id when one is given.
            formBody = new FormBody.Builder();
            formBody.add("action", "target_areas2");
            formBody.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
            formBody.add("target_type", "" + target_type);
            CommonUtilities._Log(CommonUtilities.logs.e, "subject id", "this.subjectid " + this.subject_id + " Subject id " + subject_id);
            // A negative subject_id sends no filter but keeps the previously stored value for
            // later retries and reloads.
            if (subject_id >= 0) {
                formBody.add("subject_id", "" + subject_id);
                this.subject_id = subject_id;
            }
            url = CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php";
            Task = new CallAddr(getActivity(), url, formBody, CommonUtilities.SERVICE_TYPE.TARGET_AREA2, this);
        }

        // execute is true only when the LOAD checks above passed and Task was built, so Task is
        // never executed stale.
        if (execute) {

            // Online: shows a loading indicator tied to Task, starts it, empties the list so the
            // response fills a blank adapter, and hides the bravo panel and error layout.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                CommonUtilities.showLoading(getContext(), Task, "Loading...", false, false);
                Task.execute();
                model.clear();
                adapter.notifyDataSetChanged();
                toggleBravo(false,"");
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING,"","","",getActivity(),null);

            } else {

                // Offline: an empty list gets the full no-network layout, while a filled list
                // stays visible with a snackbar.
                if (model.isEmpty())
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT,"","","",getActivity(),main_content);
                else
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NO_NETWORK_LAYOUT,"","","",getActivity(),main_content);

            }
        }

    }

    /**
     * Both requests from this fragment arrive here, told apart by the SERVICE_TYPE given when each
     * CallAddr was built.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getWebResponse", "aaa type=" + type + " result=" + result);
        switch (type) {

            case TARGET_AREA2:

                // On success the list and its container are made visible and both local and host
                // bravo panels are hidden before parsing.
                if (CommonUtilities.checkSuccess(result)) {
                    try {

                        if (recycler.getVisibility() == View.GONE)
                            recycler.setVisibility(View.VISIBLE);
                        if (no_text.getVisibility() == View.VISIBLE)
                            no_text.setVisibility(View.GONE);
                        if(communicationManager!=null)
                            communicationManager.toggleBravo(false, "");
                        toggleBravo(false,"");


                        JSONObject Object = new JSONObject(result);
                        // Each element of "trainers" becomes one MyTrainerHandler; video_link and
                        // notes_link are kept as JSON array text rather than parsed.
                        JSONArray jsonArray = Object.getJSONArray("trainers");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject internal = jsonArray.getJSONObject(i);

                            MyTrainerHandler handler = new MyTrainerHandler();

                            handler.setTrainerId(internal.getInt("trainer_id"));
                            handler.setWeak_area(internal.getString("weak_area"));
                            handler.setEx_suggestion(internal.getString("excercise_suggestion"));
                            handler.setVideo_link(internal.getJSONArray("video_link").toString());
                            handler.setNote_link(internal.getJSONArray("notes_link").toString());


                            // completed comes from the server here; the selection code later
                            // overwrites it with -1 to mark a chosen entry.
                            handler.setTaskCompleted(internal.getInt("completed"));
                            handler.setTopic_id(internal.getInt("topic_id"));
                            handler.setSubject_id(internal.getString("subject_id"));


                            model.add(handler);
                        }
                        // The floating menu follows the list: hidden for an empty "trainers"
                        // array, shown otherwise.
                        if (model.size() == 0) {
                            MyTrainerNew.fabMenu.setVisibility(View.GONE);
                        } else {
                            MyTrainerNew.fabMenu.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        CommonUtilities._Log(CommonUtilities.logs.e, "getWebResponse", "hideLoading0");
                        CommonUtilities.hideLoading();


                    } catch (Exception e) {

                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                    }
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // success 2 shows the server message in the bravo panel, here and in the
                        // host; success 0 shows it in the error layout in NOTHING mode, with no
                        // image or button.
                        if (jsonObject.getInt("success") == 2) {

                            if(communicationManager!=null)
                                communicationManager.toggleBravo(true, CommonUtilities.checkErrorMessage(result));
                            toggleBravo(true,CommonUtilities.checkErrorMessage(result));


                        } else if (jsonObject.getInt("success") == 0) {
                            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NOTHING,"", CommonUtilities.checkErrorMessage(result),"",getActivity(),null);

                        }


                        CommonUtilities._Log(CommonUtilities.logs.e, "getWebResponse", "hideLoading1");
                        CommonUtilities.hideLoading();

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT,"", CommonUtilities.checkErrorMessage(result),"",getActivity(),null);

                        CommonUtilities._Log(CommonUtilities.logs.e, "getWebResponse", "hideLoading2");
                        CommonUtilities.hideLoading();

                    }
                }

                break;

            // The loading indicator from showDialog is hidden first, whatever the outcome.
            case UPDATE_TASK:
                CommonUtilities._Log(CommonUtilities.logs.e, "getWebResponse", "hideLoading3");
                CommonUtilities.hideLoading();

                if (CommonUtilities.checkSuccess(result)) {
                    CommonUtilities.showToast(getActivity(), CommonUtilities.checkErrorMessage(result));
                    // After a successful update the list reloads with refresh true, target_type 0
                    // and the stored subject_id, and the host activity is flagged through
                    // shouldUpdate.
                    executeQuery(LOAD, 0, true, subject_id);

                    if (getActivity() instanceof MyTrainerNew) {
                        ((MyTrainerNew) getActivity()).shouldUpdate = true;
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // success 2 on update empties the list and shows the server message in the
                        // bravo panel instead of reloading.
                        if (jsonObject.getInt("success") == 2) {
                            model.clear();
                            adapter.notifyDataSetChanged();
                            toggleBravo(true,CommonUtilities.checkErrorMessage(result));

                            if (getActivity() instanceof MyTrainerNew) {
                                ((MyTrainerNew) getActivity()).shouldUpdate = true;
                            }
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                    }
                }

                break;
        }
    }



    /**
     * Selection works only when a CommunicationManager is set, since title and menu changes go
     * through it.
     */
    @Override
    public void itemClicked(View view, int position) {

        if (communicationManager != null) {
            communicationManager.toogleMenuItemVisiblity(true);
            // -1 marks a topic as selected
            if (adapter.getList().get(position).getTaskCompleted() == 0) {
                adapter.setChecked(-1, position);
            } else {
                adapter.setChecked(0, position);
            }

            // The count is recomputed from the whole list each time. For example, after three
            // entries are marked -1 the title reads "3 topic(s) selected", and at 0 the menu is
            // hidden and the title reset.
            int count = 0;
            for (MyTrainerHandler m : adapter.getList()) {
                if (m.getTaskCompleted() == -1) {
                    count++;
                }
            }
            if (count == 0) {
                communicationManager.toogleMenuItemVisiblity(false);
                communicationManager.updateTitle("Personal Trainer");
            } else {
                communicationManager.updateTitle(count+" topic(s) selected");
            }

        }
    }

    /**
     * Returns how many entries are currently marked -1, the same count itemClicked uses for the
     * title.
     */
    public int countSelectedItems() {
        List<String> topic_id_list = new ArrayList<>();
        List<String> trainer_id_list = new ArrayList<>();
        int count = 0;
        for (MyTrainerHandler m : adapter.getList()) {
            if (m.getTaskCompleted() == -1) {
                count++;

            }
        }
        return count;
    }

    /**
     * Collects the selected entries and, when at least one exists, asks for confirmation before
     * marking them completed.
     */
    public void showDialog() {

        if(listDialog!=null && listDialog.isShowing()){
            return;
        }

        final List<String> topic_id_list = new ArrayList<>();
        final List<String> trainer_id_list = new ArrayList<>();
        // Topic and trainer ids are appended in the same list order, so the two comma-joined
        // strings pair up by position. For example, entries (trainer 4, topic 12) and (trainer 9,
        // topic 30) send trainer_id "4,9" and topic_id "12,30".
        for (MyTrainerHandler m : adapter.getList()) {
            if (m.getTaskCompleted() == -1) {
                topic_id_list.add("" + m.getTopic_id());
                trainer_id_list.add("" + m.getTrainerId());
            }

        }
        if (topic_id_list.size() > 0) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int id = v.getId();
                    // Only the positive button sends a request; other buttons do nothing in this
                    // listener.
                    if(id == R.id.positive){

                        CommonUtilities.hideDialog();
                        FormBody.Builder fb = new FormBody.Builder();
                        fb.add("action", "target_update");
                        fb.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                        fb.add("trainer_id", TextUtils.join(",", trainer_id_list));
                        fb.add("topic_id", TextUtils.join(",", topic_id_list));
                        // completed is always sent as 1; the reply is handled by the UPDATE_TASK
                        // branch of getWebResponse.
                        fb.add("completed", "1");
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            CallAddr Task1 = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", fb, CommonUtilities.SERVICE_TYPE.UPDATE_TASK, MyTrainerFragmentNew.this);
                            CommonUtilities.showLoading(getActivity(), Task1, "Please wait...", false, false);
                            Task1.execute();
                            // The title and menu are reset as soon as the request starts, before
                            // the reply arrives.
                            _setTitle("Personal Trainer");
                            if (communicationManager != null) {
                                communicationManager.toogleMenuItemVisiblity(false);
                            }
                        } else {
                            // Offline, the dialog is already hidden and the selection stays in
                            // place, so the user can try again.
                            CommonUtilities.showToast(getActivity(), "Check your internet connection");
                        }
                    }
                }
            };
            CommonUtilities.showCustomDefaultDialog(getActivity(), "Topic(s) Revised?", clickListener, "Yes", "Not Yet",false);
        }
    }

    /**
     * Implemented by the host to mirror the fragment's title, bravo panel and menu visibility;
     * each call site checks for null first.
     */
    public interface CommunicationManager{
        public void updateTitle(String title);
        public void toggleBravo(boolean toggle,String message);
        public void toogleMenuItemVisiblity(boolean toggle);
    }
    CommunicationManager communicationManager;
    public void setCommunicationManager(CommunicationManager communicationManager0){
        this.communicationManager = communicationManager0;
    }
    void _setTitle(String s){
        if(communicationManager!=null){
            communicationManager.updateTitle(s);
        }
    }

    /**
     * The message is written only when the panel goes from gone to visible; if it is already
     * showing, a new message does not replace the old text.
     */
    public void toggleBravo(boolean toggle,String message){

        if(toggle){
            if(bravo.getVisibility()==View.GONE){
                bravo.setVisibility(View.VISIBLE);
                bravo_message.setText(message);
            }
        }else{
            if(bravo.getVisibility()==View.VISIBLE)
                bravo.setVisibility(View.GONE);
        }
    }


    private void SetAdapter(final ArrayList<MyTrainerHandler> mResult) {
    }
}
