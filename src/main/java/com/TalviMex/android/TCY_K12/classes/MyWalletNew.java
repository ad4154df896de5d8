/*
 * Shows the user's purchased K12 test packs and credit balance, loaded from a web service, and
 * opens the pack screen for a tapped pack. onCreate wires the views, shows a one-time help overlay
 * and calls executeQuery(LOAD). executeQuery posts a form through CallAddr with this activity as
 * the result listener, and getWebResponse parses the JSON into list before SetAdapter binds it.
 * Every failure path goes through toggleErrorLayout, which shows either the full error layout or a
 * snackbar. The list field is shared by parsing, the offline check and item clicks, so its
 * positions must match the adapter's rows.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyWalletNewAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyWalletNewHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletNew extends AppCompatActivity implements OnWebServiceResult, MyWalletNewAdapter.ClickListener
{
  Button buy_now, btn_action;
  LinearLayoutManager layoutManager;
  RecyclerView recycler;
  MyWalletNewAdapter adapter;
  List<MyWalletNewHandler> list;
  CallAddr Task;
  FormBody.Builder formBody;
  /**
   * LOAD is the only mode for which executeQuery builds a request.
   */
  final static int LOAD = 0;
  TextView my_credits, error_message;
  /**
   * Holds the ready-made balance label shown by SetAdapter; it stays null when the response has no
   * "credits" key.
   */
  String credits;
  AppBarLayout appbar;
  Toolbar toolbar;
  ImageView help_screen, error_image;

  //Generic Error Layout
  View error_layout;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_wallet_new);

    error_layout    = this.findViewById(R.id.error_layout);
    initErrorLayout(error_layout);

    appbar = findViewById(R.id.appbar);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    buy_now = findViewById(R.id.buy_now);

    buy_now.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MyWalletNew.this, BuyPacksNew.class));
      }
    });
    help_screen = findViewById(R.id.help_screen);

    // The help overlay appears only on the first visit because the flag is saved at once. The app
    // bar and action bar are hidden so the overlay covers the screen, and tapping it restores
    // both.
    if(!SharedPrefManager.getBooleanPrefVal(MyWalletNew.this, "k12_papers_screen"))
    {
      appbar.setVisibility(View.GONE);
      getSupportActionBar().hide();
      help_screen.setVisibility(View.VISIBLE);
      SharedPrefManager.setBooleanPrefVal(MyWalletNew.this, "k12_papers_screen", true);
    }

    help_screen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        help_screen.setVisibility(View.GONE);
        appbar.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
      }
    });

    layoutManager = new LinearLayoutManager(this);
    recycler = findViewById(R.id.recycler);
    recycler.setLayoutManager(layoutManager);
    my_credits = findViewById(R.id.my_credits);
    setTitle("K12 Test Packs");

    CommonUtilities.setToolbarWithHomeIcon("K12 Test Packs",this,B2CHomepage.class);

    // The list must exist before executeQuery runs, because the offline branch calls
    // list.isEmpty().
    list = new ArrayList<>();

    executeQuery(LOAD);
  }

  private void initErrorLayout(View layout)
  {
    error_image   = layout.findViewById(R.id.error_image);
    error_message = layout.findViewById(R.id.error_message);
    btn_action    = layout.findViewById(R.id.btn_action);

    // Error Layout click listner
    btn_action.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Hides the error layout before the request is retried. In the VIEW_GONE state the mode
        // and strings are ignored.
        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", MyWalletNew.this, null);
        executeQuery(LOAD);
        CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");


      }
    });

  }

  // function to change error layout view
  private void toggleErrorLayout(CommonUtilities.error_view_states state, CommonUtilities.error_mode mode, String image, String message, String button, Context context, View view)
  {

    // An empty string means "use the default for this mode", so callers pass "" rather than null;
    // a null would fail on isEmpty().
    boolean hasImage    = !image.isEmpty();
    boolean hasMessage  = !message.isEmpty();
    boolean hasButton    = !button.isEmpty();

    // b_image and b_button decide which error views stay visible. set_layout becomes true only in
    // VIEW_VISIBLE, so only that state fills the views below.
    boolean b_image   = true,
            b_message = true,
            b_button  = true,
            set_layout = false;

    // Stays -1 whenever the caller supplies an image, because Glide then loads the string instead.
    int defaultImage = -1;

    CommonUtilities._Log(CommonUtilities.logs.e,"Image ",image + " s");
    CommonUtilities._Log(CommonUtilities.logs.e,"hasImage",message + " m");
    CommonUtilities._Log(CommonUtilities.logs.e,"hasImage",button + " i");


    switch (state)
    {


      case VIEW_GONE:
        error_layout.setVisibility(View.GONE);
        break;

      case VIEW_VISIBLE:
        error_layout.setVisibility(View.VISIBLE);
        set_layout = true;

        switch (mode)
        {
          case NO_NETWORK_LAYOUT:
            CommonUtilities._Log(CommonUtilities.logs.e,"Set","in no network");
            CommonUtilities._Log(CommonUtilities.logs.e,"hasImage",hasImage + " ");
            CommonUtilities._Log(CommonUtilities.logs.e,"hasMessage",hasMessage + " ");

            if(!hasImage)
            {
              image = "";
              defaultImage = R.drawable.no_internet;
              CommonUtilities._Log(CommonUtilities.logs.e,"Set","LocalImage");
            }
            if(!hasMessage)
            {
              message = context.getString(R.string.error_no_network);
              CommonUtilities._Log(CommonUtilities.logs.e,"Set","LocalMessage");
            }
            break;

          case SOMETHING_WENT_WRONG_LAYOUT:
            CommonUtilities._Log(CommonUtilities.logs.e,"Set","Something went wrong");

            if(!hasImage)
            {
              defaultImage = R.drawable.something_went_wrong;
            }
            if(!hasMessage)
              message = context.getString(R.string.error_something_went_wrong);
            break;

          case NOTHING:
            // NOTHING mode shows only the message. The button text is still filled below but the
            // button is hidden.
            b_image = false;
            b_button = false;
            if(!hasMessage)
              message = context.getString(R.string.error_something_went_wrong);
            break;
        }

        if(!hasButton)
        {
          button = context.getString(R.string.error_button_text);
        }
        break;


      // This state leaves the layout's visibility untouched and only reports the message in a
      // snackbar on the given view.
      case VIEW_SET_ALREADY_SHOW_SNACK:
        if(!hasMessage)
          message = context.getString(R.string.error_something_went_wrong);

        CommonUtilities.ShowSnackBar(view, message, true);
    }

    if(set_layout)
    {
      try {
        CommonUtilities._Log(CommonUtilities.logs.e,"SetLayout","in");
        if (b_image)
        {
          error_image.setVisibility(View.VISIBLE);
          // Loads the caller's image string when one was given, otherwise the mode's drawable. For
          // example, NO_NETWORK_LAYOUT with image "" loads R.drawable.no_internet at 200x200.
          Glide.with(context)
                  .load(hasImage ? image : defaultImage)
                  .override(200, 200)
                  .into(error_image);
        } else error_image.setVisibility(View.GONE);

        // Messages that contain HTML are rendered as formatted text; plain messages are set as-is.
        error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);
        CommonUtilities._Log(CommonUtilities.logs.e,"Set","e_message "+ message);

        if (b_button) {
          btn_action.setVisibility(View.VISIBLE);
          btn_action.setText(button);
        } else btn_action.setVisibility(View.GONE);
        CommonUtilities._Log(CommonUtilities.logs.e,"Set","buttonText "+ button);
      }catch (Exception e)
      {
        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
      }
    }
  }





  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handle = false;
    switch (item.getItemId())
    {
      case android.R.id.home:
        handle = true;
        onBackPressed();
        break;
    }
    // Home acts as back and is reported as handled; any other item falls through to the
    // superclass.
    return handle || super.onOptionsItemSelected(item);
  }

  private void executeQuery(int mode)
  {
    // The form is rebuilt on every call, so an earlier request's fields are never reused.
    formBody = null;
    if(mode == LOAD)
    {
      // Sends the action name, the stored user_id and the stored class number turned into a
      // string, e.g. 7 becomes "7".
      formBody = new FormBody.Builder().add("action", "wallet_new")
              .add("user_id", SharedPrefManager.getPrefVal
                      (MyWalletNew.this,"user_id"))
              .add("class_id", ""+SharedPrefManager.getIntPrefVal
                      (MyWalletNew.this,"k12_std"));

      Task = new CallAddr(this,CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.MY_WALLET_NEW, this);
    }

    if(NetworkStatus.getInstance(this).isConnectedToInternet())
    {
      // The loading dialog opens before the request starts. It is closed in getWebResponse or in
      // SetAdapter.
      if (Task != null) {
        CommonUtilities.showLoading(this, Task, "Loading...",false,false);
        Task.execute();
      }
    }
    else
    {
      // When offline, an empty screen gets the full no-network layout. If packs are already
      // listed, only a snackbar appears so the list stays visible.
      Task = null;
      if(list.isEmpty())
      {
        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                CommonUtilities.error_mode.NO_NETWORK_LAYOUT,"","","",MyWalletNew.this,null);
      }else
      {
        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                CommonUtilities.error_mode.NO_NETWORK_LAYOUT,"","","",MyWalletNew.this,null);
      }
    }
  }

  @Override
  public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service)
  {
    JSONObject obj;
    switch (service)
    {
      case MY_WALLET_NEW:
        // There are three outcomes. A success is parsed into packs. The zero case shows the
        // server's own message in NOTHING mode. Anything else shows the generic error layout.
        if(CommonUtilities.checkSuccess(result))
        {
          try
          {
            obj = new JSONObject(result);
            if(obj.has("credits"))
            {
              // For example, "credits": 12 becomes " Balance: 12".
              credits = " Balance: " + obj.getInt("credits");
            }
            // The "details" array is required: if it is missing, a JSONException goes to the catch
            // below. Each pack field is optional, and missing ones are simply left unset.
            JSONArray details = obj.getJSONArray("details");
            for(int i=0;i<details.length();i++)
            {
              CommonUtilities._Log(CommonUtilities.logs.e,"Entered",""+i);
              JSONObject k = details.getJSONObject(i);

              MyWalletNewHandler h = new MyWalletNewHandler();
              if(k.has("product_id"))
              {
                // product_id and order_id are read as ints and then stored as strings, e.g. 42
                // becomes "42".
                h.setProduct_id("" + k.getInt("product_id"));
              }
              if(k.has("product_name"))
              {
                h.setProduct_name(k.getString("product_name"));
              }
              if(k.has("test_type"))
              {
                h.setTest_type(k.getString("test_type"));
              }
              if(k.has("order_id"))
              {
                h.setOrder_id("" + k.getInt("order_id"));
              }
              if(k.has("order_date"))
              {
                h.setOrder_date(k.getString("order_date"));
              }
              if(k.has("test_count"))
              {
                h.setTest_count(k.getString("test_count"));
              }
              list.add(h);
              CommonUtilities._Log(CommonUtilities.logs.e,"Added","Added");
            }
            // An empty details array only closes the loading dialog, leaving no adapter and no
            // error layout on screen.
            if(list.size() > 0) SetAdapter(list);
            else CommonUtilities.hideLoading();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // Drops any packs added before the failure, so the list never holds a half-parsed
            // response.
            list.clear();
            CommonUtilities.hideLoading();
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                    CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT,
                    "", "", "", MyWalletNew.this, null);
          }
        }else if(CommonUtilities.checkSuccessZeroCase(result))
        {
          CommonUtilities.hideLoading();
          toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                  CommonUtilities.error_mode.NOTHING,
                  "",
                  CommonUtilities.checkErrorMessage(result),
                  "",
                  MyWalletNew.this,
                  null);
        }
        else {
          CommonUtilities.hideLoading();
          toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                  CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT,
                  "",
                  "",
                  "",
                  MyWalletNew.this,
                  null);
        }
        break;
    }
  }

  @Override
  public void itemClicked(View v, int position)
  {
    // Saves the tapped pack's name, product, order and test type to shared preferences, then opens
    // MyPacks.
    Intent i = new Intent(MyWalletNew.this, MyPacks.class);
    SharedPrefManager.setPrefVal(MyWalletNew.this,
            "selected_package", list.get(position).getProduct_name());
    SharedPrefManager.setPrefVal(MyWalletNew.this,
            "product_id", list.get(position).getProduct_id());
    SharedPrefManager.setPrefVal(MyWalletNew.this,
            "order_id", list.get(position).getOrder_id());
    SharedPrefManager.setPrefVal(MyWalletNew.this,
            "test_type", list.get(position).getTest_type());
    startActivity(i);
  }

  /**
   * Creates a new adapter on each call and attaches this activity as its click listener. It then
   * shows the balance label and closes the loading dialog last.
   */
  private void SetAdapter(List<MyWalletNewHandler> list)
  {
    adapter = new MyWalletNewAdapter(this, list);
    recycler.setAdapter(adapter);
    adapter.setClickListener(this);
    my_credits.setText(credits);
    my_credits.setVisibility(View.VISIBLE);
    CommonUtilities.hideLoading();
  }
}
