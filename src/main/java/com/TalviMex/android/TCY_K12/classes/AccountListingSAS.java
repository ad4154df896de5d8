/*
 * Shows the accounts linked to the stored user_id in a list and lets the user switch to, add or
 * delete a linked account. getAccountList sends a form request with action "linked_accounts"
 * through CallAddr, and every reply comes back to getWebResponse, which branches on the
 * SERVICE_TYPE it was given. Rows are parsed into the shared handler list, and a new
 * AccountListingSASAdapter is built over that list. A tap asks to switch and copies the row's
 * fields into SharedPrefManager before opening B2CHomepage. A long press sends "links_delete", and
 * the header text or the add area opens a code dialog that sends "link_code"; the add and delete
 * success dialogs receive this activity as their listener, and its positive branch clears the rows
 * and reloads the list.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.AccountListingSASAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.AccountListingHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the web-service, item-click, long-click and view-click callbacks itself, so one
 * activity instance is the listener for its requests, its list and its header views.
 */
public class AccountListingSAS extends AppCompatActivity implements OnWebServiceResult, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    ImageView home;
    TextView text_header, no_account;
    ListView account_list;
    Long linked_id;
    /**
     * Holds the most recent list or delete request; getAccountList and the delete confirmation
     * both assign it.
     */
    CallAddr acnt_list;
    AccountListingSASAdapter adapter;
    /**
     * Backing rows for every adapter this activity builds; it is cleared before a non-empty reload
     * and before a refresh from the success dialog, so rows do not pile up across loads.
     */
    ArrayList<AccountListingHandler> handler = new ArrayList<AccountListingHandler>();
    LinearLayout add_k12;
    /**
     * dialog is the delete confirmation and dialog1 is the switch confirmation; each is replaced
     * every time its dialog opens.
     */
    AlertDialog dialog, dialog1;
    Button add_more_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_accounts);
        account_list = findViewById(R.id.common_list);

        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // The custom action bar layout is inflated with no parent, and its header text and home
        // views are looked up from it below.
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP so it stays visible on the toolbar.
        Drawable arrow = ContextCompat.getDrawable(this, (R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setCustomView(actionBarView);
        text_header = actionBarView.findViewById(R.id.header_txt);
        text_header.setText("Linked Accounts");
        home = actionBarView.findViewById(R.id.home);
        // The header text is given this activity as its listener, and onClick handles it the same
        // way as the add area, by opening the add-account dialog.
        text_header.setOnClickListener(this);

        home.setOnClickListener(this);
        no_account = findViewById(R.id.no_itm_txt);
        add_k12 = findViewById(R.id.add_k12_accnt);
        add_k12.setOnClickListener(this);

        // Starts the first load; the list and no-account views are already looked up at this
        // point, so the reply has views to fill.
        getAccountList();
        account_list.setOnItemClickListener(this);
        account_list.setOnItemLongClickListener(this);
        CommonUtilities.changeStatusbar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it uses the same slide-down exit as
        // the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the linked_accounts form with the stored user_id and sends it only when NetworkStatus
     * reports a connection; otherwise it only shows a toast, and no spinner is opened.
     */
    private void getAccountList() {
        FormBody.Builder hmBuilder = new FormBody.Builder();
        hmBuilder.add("action", "linked_accounts");
        hmBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            acnt_list = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", hmBuilder, CommonUtilities.SERVICE_TYPE.GET_LINKED_ACCOUNTS, this);
            // The loading spinner is opened with the request before execute, and getWebResponse
            // hides it at the start of every reply.
            CommonUtilities.showLoading(this, acnt_list, "Loading List...", false, false);
            acnt_list.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestType) {
        // The spinner is hidden before any parsing, so it closes even when the response is
        // malformed and ends in a catch block below.
        CommonUtilities.hideLoading();
        switch (requestType) {
            case GET_LINKED_ACCOUNTS:

                try {
                    JSONObject jobj = new JSONObject(response);
                    // A success value of 0 shows the server message in place of the list; a reply
                    // without a success key throws and ends in the catch, so the views stay as
                    // they were.
                    if (jobj.getInt("success") == 0) {
                        no_account.setText(jobj.getString("message"));
                        no_account.setVisibility(View.VISIBLE);
                        account_list.setVisibility(View.GONE);
                    } else {
                        JSONArray array = jobj.getJSONArray("data");

                        // An empty data array makes the no-account text visible and sets an
                        // adapter over the current rows. The message text is not set, and the
                        // list visibility is left as it was.
                        if (array.length() == 0) {

                            adapter = new AccountListingSASAdapter(this, handler);
                            account_list.setAdapter(adapter);
                            no_account.setVisibility(View.VISIBLE);
                        } else {
                            // The old rows are dropped only here, when new rows exist. For
                            // example, a reload that returns 3 rows replaces the earlier rows with
                            // those 3 rather than appending them.
                            handler.clear();
                            no_account.setVisibility(View.GONE);
                            account_list.setVisibility(View.VISIBLE);


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                AccountListingHandler ho = new AccountListingHandler();

                                ho.setK12_Link_id(jsonObject.getString("k12_link_id"));
                                ho.setK12_Logo(jsonObject.getString("k12_logo"));
                                ho.setK12_Name(jsonObject.getString("k12_name"));
                                ho.setK12_School_name(jsonObject.getString("k12_school_name"));
                                // The class and the two type fields are read with getInt, so a
                                // non-numeric value throws and stops the loop inside the try; the
                                // new adapter is then never set.
                                ho.setK12_Std(jsonObject.getInt("k12_class"));
                                ho.setK12_Type(jsonObject.getInt("k12_type"));
                                ho.setK12_Teacher_name(jsonObject.getString("k12_teacher_name"));
                                ho.setSas_class(jsonObject.getString("sas_class"));
                                ho.setSas_id(jsonObject.getString("sas_id"));
                                ho.setSas_logo(jsonObject.getString("sas_logo"));
                                ho.setSas_name(jsonObject.getString("sas_name"));
                                ho.setSas_beta_id(jsonObject.getString("sas_beta_id"));
                                ho.setSas_school_name(jsonObject.getString("sas_school_name"));
                                ho.setSas_teacher_name(jsonObject.getString("sas_teacher_name"));
                                ho.setSas_type(jsonObject.getInt("sas_type"));

                                handler.add(ho);
                            }

                            // A fresh adapter is built over the refilled handler list instead of
                            // notifying the existing one.
                            adapter = new AccountListingSASAdapter(this, handler);

                            account_list.setAdapter(adapter);
                            account_list.setVisibility(View.VISIBLE);
                            no_account.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ADD_ACCOUNT:
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getInt("success") == 0) {
                        // A failed link shows the message with an empty title and no listener, so
                        // no reload follows.
                        CommonUtilities.showDialog(this, "", jobj.getString("message"));
                    } else {
                        // The success dialog is given this activity and the value 1, which routes
                        // its confirmation back into onClick, where the positive branch reloads
                        // the list.
                        CommonUtilities.showDialog(this, "Success", jobj.getString("message"), this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed ends here with a toast instead of a dialog.
                    CommonUtilities.showToast(this, "Unable to add the account. Please try again.");
                }
                break;

            case DELETE_LINKED_ACCOUNT:
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getInt("success") == 0) {
                        // A failed delete replaces the list with the server message, the same way
                        // a failed list load does.
                        no_account.setText(jobj.getString("message"));
                        no_account.setVisibility(View.VISIBLE);
                        account_list.setVisibility(View.GONE);
                    } else {
                        // A successful delete shows the message through the same listener-backed
                        // dialog as a successful add.
                        CommonUtilities.showDialog(this, "", jobj.getString("message"), this, 1);
                    }

                } catch (Exception e) {

                }


                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        TextView tv_title = customView.findViewById(R.id.title);
        View header_separator = customView.findViewById(R.id.header_separator);
        final TextView cross = customView.findViewById(R.id.cross);
        TextView text = customView.findViewById(R.id.text);
        Button positive = customView.findViewById(R.id.positive);
        Button negative = customView.findViewById(R.id.negative);
        tv_title.setText("Switch Account");
        text.setText("Want to switch account?");
        positive.setText("Yes");
        negative.setText("No");
        // The title, separator and close icon are hidden, so this dialog shows only the question
        // and the two buttons.
        tv_title.setVisibility(View.GONE);
        header_separator.setVisibility(View.GONE);
        cross.setVisibility(View.GONE);
        builder1.setCancelable(false);
        builder1.setView(customView);
        dialog1 = builder1.create();
        CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tv_title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, positive, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is read from the current adapter when Yes is pressed, not when the item
                // was tapped.
                AccountListingHandler ho = (AccountListingHandler) adapter.getItem(position);

                // The SAS fields are copied only when a sas_linked_id is already stored. For
                // example, a stored empty value sets sas_count to 0 and keeps the previous SAS
                // values, while any other value sets sas_count to 1 and overwrites linked_id and
                // the SAS fields with this row's sas values.
                if (SharedPrefManager.getPrefVal(AccountListingSAS.this, "sas_linked_id").equalsIgnoreCase("")) {
                    SharedPrefManager.setIntPrefVal(AccountListingSAS.this, "sas_count", 0);
                } else {
                    SharedPrefManager.setIntPrefVal(AccountListingSAS.this, "sas_count", 1);
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "linked_id", ho.getSas_id());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_linked_id", ho.getSas_id());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_logo", ho.getSas_logo());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_name", ho.getSas_name());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_std", ho.getSas_class());
                    SharedPrefManager.setIntPrefVal(AccountListingSAS.this, "sas_type", ho.getSas_type());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_school_name", ho.getSas_school_name());
                    SharedPrefManager.setPrefVal(AccountListingSAS.this, "sas_beta_id", ho.getSas_beta_id());
                }
                // The K12 link id, logo, name, class and type are stored for every switch,
                // whatever the SAS branch did.
                SharedPrefManager.setPrefVal(AccountListingSAS.this, "k12_linked_id", ho.getK12_Link_id());
                SharedPrefManager.setPrefVal(AccountListingSAS.this, "k12_logo", ho.getK12_Logo());
                SharedPrefManager.setPrefVal(AccountListingSAS.this, "k12_name", ho.getK12_Name());
                SharedPrefManager.setIntPrefVal(AccountListingSAS.this, "k12_std", ho.getK12_Std());
                SharedPrefManager.setIntPrefVal(AccountListingSAS.this, "k12_type", ho.getK12_Type());

                dialog1.dismiss();
                Intent intent = new Intent(AccountListingSAS.this, B2CHomepage.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing B2CHomepage in
                // the task, so the home screen reopens with the new account values.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AccountListingSAS.this.startActivity(intent);
                AccountListingSAS.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                CommonUtilities.showToast(AccountListingSAS.this, "Your K12 account has been switched.");


            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
        dialog1.show();

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The switch and delete dialogs attach their own listeners to their
        // positive buttons, so the positive case here is reached only through the dialog shown by
        // CommonUtilities.showDialog.
        switch (view.getId()) {
            case R.id.positive:
                // The rows are cleared before CommonUtilities.dialog is dismissed and the list is
                // requested again, so the reload starts from an empty list.
                handler.clear();
                CommonUtilities.dialog.dismiss();
                getAccountList();
                break;
            case R.id.home:
                finish();
                break;
            // The add area and the header text both fall through to the same add-account dialog.
            case R.id.add_k12_accnt:
            case R.id.header_txt:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View customView = LayoutInflater.from(this).inflate(R.layout.add_k12_dialog, null);
                final CustomTextviews cancel = customView.findViewById(R.id.close);
                cancel.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                final EditText student_code = customView.findViewById(R.id.student_code);
                final Button add_acnt = customView.findViewById(R.id.add_acnt);
                ImageView acnt_image = customView.findViewById(R.id.accnt_image);
                TextView school_name = customView.findViewById(R.id.for_school);
                CommonUtilities.setTypeface(this, student_code, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, add_acnt, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
                builder.setCancelable(false);
                builder.setView(customView);
                final AlertDialog add_dialog = builder.create();

                add_acnt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The trimmed code is the value sent; a code made only of spaces counts as
                        // empty, and the dialog stays open after the toast.
                        String student_code_value = student_code.getText().toString().trim();
                        if (student_code.getText().toString().trim().length() == 0) {
                            CommonUtilities.showToast(AccountListingSAS.this, "Fill the student code");
                        } else {
                            FormBody.Builder hmBuilder = new FormBody.Builder();
                            hmBuilder.add("action", "link_code");
                            hmBuilder.add("student_code", student_code_value);
                            hmBuilder.add("user_id", SharedPrefManager.getPrefVal(AccountListingSAS.this, "user_id"));
                            // This local CallAddr shadows the add_acnt button; its reply arrives
                            // as ADD_ACCOUNT. Unlike the list and delete requests, it is sent
                            // without checking NetworkStatus.
                            CallAddr add_acnt = new CallAddr(AccountListingSAS.this, CommonUtilities.getDomainOneUrl(AccountListingSAS.this.getBaseContext()) + "/app/sas_wts_Services/k12_app_services_20.php", hmBuilder, CommonUtilities.SERVICE_TYPE.ADD_ACCOUNT, AccountListingSAS.this);
                            CommonUtilities.showLoading(AccountListingSAS.this, add_acnt, "Please wait...", false, false);
                            add_acnt.execute();
                            // The code dialog closes only after the request has started; an empty
                            // code never reaches this line.
                            add_dialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        add_dialog.dismiss();
                    }
                });
                add_dialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first, and the slide-down transition then applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        TextView tv_title = customView.findViewById(R.id.title);
        View header_separator = customView.findViewById(R.id.header_separator);
        TextView cross = customView.findViewById(R.id.cross);
        TextView text = customView.findViewById(R.id.text);
        TextView positive = customView.findViewById(R.id.positive);
        TextView negative = customView.findViewById(R.id.negative);
        CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        tv_title.setText("Delete Account");
        text.setText("Do you want to delete this account?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(customView);
        dialog = dialogBuilder.create();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request, so it closes even when there is no
                // connection and only the toast follows.
                dialog.dismiss();
                AccountListingHandler h = (AccountListingHandler) adapter.getItem(position);
                FormBody.Builder hmBuilder = new FormBody.Builder();
                hmBuilder.add("action", "links_delete");
                hmBuilder.add("link_id", h.getK12_Link_id());
                hmBuilder.add("user_id", SharedPrefManager.getPrefVal(AccountListingSAS.this, "user_id"));
                // The int type is turned into text by string concatenation, so a type of 2 is sent
                // as "2".
                hmBuilder.add("user_type", h.getK12_Type() + "");
                if (NetworkStatus.getInstance(AccountListingSAS.this).isConnectedToInternet()) {
                    // The delete request is stored in the same acnt_list field as the list
                    // request, and its reply arrives as DELETE_LINKED_ACCOUNT.
                    acnt_list = new CallAddr(AccountListingSAS.this, CommonUtilities.getDomainOneUrl(AccountListingSAS.this.getBaseContext()) + "/app/sas_wts_Services/k12_app_services_20.php", hmBuilder, CommonUtilities.SERVICE_TYPE.DELETE_LINKED_ACCOUNT, AccountListingSAS.this);
                    CommonUtilities.showLoading(AccountListingSAS.this, acnt_list, "Please wait...", false, false);
                    acnt_list.execute();
                } else {
                    CommonUtilities.showToast(AccountListingSAS.this, "Please check your internet connection.");
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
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
        // Returns true, so the long click is reported as consumed.
        return true;
    }
}
