/*
 * Shows a paged list of study material fetched from a web service and marks which items already
 * exist as local files. onCreate builds the toolbar and list, then getMaterial posts a form for
 * page_no through CallAddr, and the reply comes back in getWebResponse, which turns each JSON item
 * into a StudyMaterialHandler and appends it to the adapter. onScroll asks for the next page once
 * the last row is visible, while the loadmore flag holds back further requests until the reply
 * arrives. toggleErrorLayout shows a full error view when the list is empty and a snackbar when
 * rows are already on screen. The static openFile launches a viewer for a file, choosing its MIME
 * type from the static extension field.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.StudyMaterialAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.StudyMaterialHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyMaterial extends AppCompatActivity implements OnWebServiceResult, AbsListView.OnScrollListener, View.OnClickListener {

    Toolbar header;
    TextView text_header;
    ImageView home;

    ListView material;
    /**
     * Created in onCreate before the first getMaterial call, because the offline branch of
     * getMaterial reads adapter.getCount().
     */
    StudyMaterialAdapter adapter;
    CallAddr material_service;
    /**
     * Page number sent in the next request; it starts at 1 and onScroll sets it to current_page +
     * 1.
     */
    int page_no = 1;
    /**
     * Both come from the server reply and stay 0 until the first successful reply, so onScroll
     * cannot page before then.
     */
    int current_page, total_page;
    Boolean error=false;
    TextView no_msg;
    /**
     * True while a request is in flight; getMaterial returns early while it is set and
     * getWebResponse clears it.
     */
    Boolean loadmore=false;
    /**
     * Folder that getWebResponse searches for already-downloaded files.
     */
    String path;
    View error_layout;
    ImageView error_image;
    TextView error_message;
    Button btn_action;
    AlertDialog alertDialog;
    File file;
    /**
     * openFile compares this with dotted names such as ".pdf", ignoring case.
     */
    public static String extension;
    /**
     * Collects every parsed item alongside the adapter.
     */
    ArrayList<StudyMaterialHandler> data= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        error_layout = findViewById(R.id.error_layout);
        initErrorLayout(error_layout);
        CommonUtilities.changeStatusbar(StudyMaterial.this);
        material = (ListView)findViewById(R.id.common_list);
        // A StateListDrawable with no states draws nothing, so tapped rows get no selector
        // highlight.
        material.setSelector(new StateListDrawable());
        // A transparent cache color hint stops the list from painting a solid background while it
        // scrolls.
        material.setCacheColorHint(0);

        no_msg =(TextView) findViewById(R.id.no_itm_txt);

        header = (Toolbar)findViewById(R.id.common_header);
        setSupportActionBar(header);
        // Inflated with a null root so that setCustomView below can place it in the action bar.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar,null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable backIndicator = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back arrow white before it becomes the up indicator.
        backIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIndicator);
        getSupportActionBar().setCustomView(v);

        text_header = (TextView)v.findViewById(R.id.header_txt);
        text_header.setText("Assignments");
        home=(ImageView)v.findViewById(R.id.home);

        text_header.setOnClickListener(this);
        home.setOnClickListener(this);

        adapter = new StudyMaterialAdapter(StudyMaterial.this);

        // Starts loading page 1; the reply is handled later in getWebResponse.
        getMaterial();

        material.setAdapter(adapter);

        CommonUtilities.setTypeface(StudyMaterial.this,text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(StudyMaterial.this,no_msg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);

        material.setOnScrollListener(this);

        // Built from the "linked_id" preference.
        path = CommonUtilities.getPath(StudyMaterial.this, SharedPrefManager.getPrefVal(this,"linked_id"),"");
    }

    //region toggle ErrorLayout show functionality
    //The function shows errorLayout.ErrorLayout will be of two types "No Network layout " and "Something Went layout".and it is show based on view_state...
    // and views to be shown in errorLayout is dynamic and it is set here by getting values from function parameter's....

    private void initErrorLayout(View source){
        // Caches the error view's parts that toggleErrorLayout fills in later.
        error_image=(ImageView)source.findViewById(R.id.error_image);
        error_message=(TextView)source.findViewById(R.id.error_message);
        btn_action=(Button)source.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error view and asks again for the current page_no.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "",StudyMaterial.this, null);
                getMaterial();
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }


    /**
     * An empty image, message or button text means "use the default for this mode". For example,
     * VIEW_VISIBLE with NO_NETWORK_LAYOUT and three empty strings shows the no_internet drawable,
     * error_no_network and error_button_text. VIEW_GONE only hides the view, and
     * VIEW_SET_ALREADY_SHOW_SNACK shows the message in a snackbar on v.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states view_state, CommonUtilities.error_mode mode, String image, String message, String buttonText, Context con,View v) {
        boolean hasImage=!image.isEmpty();
        boolean hasMessage=!message.isEmpty();
        boolean hasButtonText=!buttonText.isEmpty();
        // Set to 1 only in the VIEW_VISIBLE case, so the image and texts are filled in only when
        // the layout is shown.
        int show=0;
        CommonUtilities._Log(CommonUtilities.logs.e, "Image ",image+" s" );
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",message+" m" );
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",buttonText+" i" );
        // Keeps its -1 value when a caller passes its own image; Glide then loads that string
        // instead.
        int default_Image = -1;
        switch (view_state) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                switch (mode) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set","in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",hasImage+" " );
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage",hasMessage+" " );
                        if(!hasImage){
                            default_Image=R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set","LocalImage");
                        }
                        if(!hasMessage){
                            message=con.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set","LocalMessage");
                        }
                        break;
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set","Something went wrong");
                        if(!hasImage){
                            default_Image=R.drawable.something_went_wrong;
                        }
                        if(!hasMessage){
                            message=con.getString(R.string.error_something_went_wrong);
                        }
                        break;
                }
                // Button text defaults the same way for both modes.
                if(!hasButtonText){
                    buttonText=con.getString(R.string.error_button_text);
                }
                show=1;
                break;
            case VIEW_SET_ALREADY_SHOW_SNACK:
                if(!hasMessage){
                    message=con.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(v, message, true);
                break;
        }
        // Errors from Glide or the views are logged and not thrown, so a failed image load still
        // leaves the layout visible.
        try {
            if(show==1) {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                // Loads either the default drawable resource id or the caller's image string,
                // scaled to 150 by 150.
                Glide.with(con).load(hasImage != true ? default_Image : image)
                        .override(150, 150).into(error_image);
                error_message.setText(message);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);
                btn_action.setText(buttonText);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + buttonText);
            }
           }catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error",Log.getStackTraceString(e));
        }
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key; the call still goes on to super.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends one page request for page_no, or shows an offline error instead. The early return
     * stops onScroll, which fires on every scroll callback at the bottom, from sending the same
     * page twice.
     */
    public void getMaterial(){
        if(loadmore){
            return;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "student_material");
        // The user id comes from the "sas_linked_id" preference.
        formBuilder.add("user_id", SharedPrefManager.getPrefVal(StudyMaterial.this, "sas_linked_id"));
        formBuilder.add("current_page", page_no+"");
        formBuilder.add("user_type","1");


        if (NetworkStatus.getInstance(StudyMaterial.this).isConnectedToInternet()) {
            material_service = new CallAddr(StudyMaterial.this, CommonUtilities.getDomainOneUrl(StudyMaterial.this)+ "/app/sas_wts_Services/k12_app_services_20.php",
                    formBuilder, CommonUtilities.SERVICE_TYPE.MATERIAL, StudyMaterial.this);
            CommonUtilities.showLoading(StudyMaterial.this,material_service,"Please wait...",false,false);
            material_service.execute();
            // Set after the request starts and cleared in getWebResponse, which blocks any further
            // requests in between.
            loadmore=true;
            // Hides an error view that may still be showing from an earlier offline attempt or
            // failed retry.
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "","","",this,null);
        }else{
            // With no rows yet, the whole screen shows the no-network layout; otherwise the rows
            // stay and only a snackbar appears.
            if (adapter.getCount() == 0) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "","","",this,null);
            } else {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "","","",this,null);
            }
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // The spinner is hidden and loadmore cleared before parsing, so a malformed reply still
        // allows a retry or the next scroll request.
        CommonUtilities.hideLoading();
        loadmore=false;
        switch(serviceType)
        {
            case MATERIAL:
                try {
                    JSONObject result = new JSONObject(response);
                    // A zero "success" on any page replaces the whole list with the server's HTML
                    // message.
                    if(result.getInt("success") == 0){
                        no_msg.setText(Html.fromHtml(result.getString("message")));
                        no_msg.setVisibility(View.VISIBLE);
                        material.setVisibility(View.GONE);
                    }else{
                        // The page counters are updated before the items are parsed, and onScroll
                        // uses them to decide whether another page exists.
                        current_page = result.getInt("current_page");
                        total_page = result.getInt("total_pages");
                        JSONArray arr = result.getJSONArray("student-material");
                        // Rows are appended, so each page adds to the rows already shown.
                        for(int i=0;i<arr.length();i++){
                            JSONObject obj = arr.getJSONObject(i);
                            StudyMaterialHandler handler = new StudyMaterialHandler();
                            handler.setDate(obj.getString("date"));
                            handler.setId(obj.getString("id"));
                            handler.setLink(obj.getString("link"));
                            handler.setExt(obj.getString("extension"));
                            handler.setTitle(obj.getString("title"));
                            // The local name is title_id.extension under path. For example, title
                            // "Algebra", id "12" and extension "pdf" give path +
                            // "/Algebra_12.pdf", and the item is marked downloaded (1) only if
                            // that file exists.
                            file= new File(path+"/"+obj.getString("title")+"_"+obj.getString("id")+"."+obj.getString("extension"));
                            if(file.exists())
                            {
                                handler.setDwnload_status(1);
                            }
                            else{
                                handler.setDwnload_status(0);
                            }


                            // The same handler goes into data and into the adapter.
                            data.add(handler);

                            adapter.addItem(handler);
                        }
                    }


                } catch (JSONException e) {
                    // A missing key stops the loop at that item; items added before it stay in the
                    // list.
                    e.printStackTrace();
                    // Same split as the offline case: a full error view when empty, otherwise a
                    // snackbar anchored on the list.
                    if (adapter.getCount() == 0) {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "","","",this,null);
                    } else {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "","","",this,material);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 10 + 5 == 15 means the last row is on screen. This also holds for an empty
        // list (0 + 0 == 0), and it fires on every scroll callback while at the bottom.
        if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
            // For example, a reply with current_page 2 of 5 makes page_no 3. On the last page (5
            // of 5) no request is made.
            if (current_page < total_page) {
                page_no = current_page + 1;
                getMaterial();
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the file, with a MIME type chosen from the static
     * extension. Only PDFs on Nougat and later use a FileProvider content URI; every other type is
     * passed as a file URI. If no app can handle the intent, a custom dialog offers to open a
     * store search for a reader.
     */
    public static void openFile(final Context context, String fileNamr) {


        try {

            final File file = new File(fileNamr);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (extension.equalsIgnoreCase(".doc")) {
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
            } else if (extension.equalsIgnoreCase(".docx"))
            {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }
            else if (extension.equalsIgnoreCase(".pdf")) {
                if(CommonUtilities.isNougat()) {
                    // Android 7.0 and later reject file URIs passed to other apps, so the PDF is
                    // shared through this FileProvider authority instead.
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.TalviMex.android.TCY_K12.provider", file), "application/pdf");
                }
                else {
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                }

            }
            else if (extension.equalsIgnoreCase(".ppt")) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
            } else if (extension.equalsIgnoreCase(".txt")) {
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }

            // setFlags replaces any earlier flags. The read grant lets the viewer open the content
            // URI, and NO_HISTORY keeps the viewer out of the back stack once it is left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);



        } catch (ActivityNotFoundException e) {
            // Runs only when no installed app accepts the intent, and builds the prompt from the
            // alert_dialog layout.
            final AlertDialog.Builder ac = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog,null);

            TextView header = (TextView)view.findViewById(R.id.title);
            TextView body = (TextView)view.findViewById(R.id.text);
            TextView pos_btn = (TextView)view.findViewById(R.id.positive);
            TextView neg_btn = (TextView)view.findViewById(R.id.negative);
            TextView cross = (TextView)view.findViewById(R.id.cross);

            // The close control uses the icon font, so its text is drawn as a glyph.
            CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);

            header.setText("No File Reader Found");
            body.setText("Please install a file from Google Play");
            pos_btn.setText("Install Now");
            neg_btn.setText("Later");

            ac.setView(view);
            // Makes the positive button six ems wide so that "Install Now" fits.
            pos_btn.setEms(6);
            final AlertDialog dialog = ac.create();

            pos_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // A market: URI opens a search in the app store; the inner catch handles
                    // devices with no store app.
                    Intent i = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://search?q=microsoft%20office"));

                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            });

            neg_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the header title closes this screen, while the home icon opens TADashboard with
        // CLEAR_TOP, which removes the screens above it if it is already in the back stack.
        switch (view.getId()){
            case R.id.header_txt:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(StudyMaterial.this, TADashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
