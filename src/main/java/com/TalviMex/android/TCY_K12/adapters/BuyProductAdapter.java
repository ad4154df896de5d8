/*
 * Supplies ListView rows for purchasable products, binding each BuyProductHandler's name,
 * description, price and three counts. The Buy button starts PaymentWebview with the product id,
 * an "online" mode flag and the user type read from shared preferences. The Details link builds a
 * dialog whose list is filled by parsing the product's subjects JSON into PackDetailHandler items
 * and showing them through PackDetailAdapter. The item list is held in the adapter-wide model
 * list.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.PaymentWebview;
import com.TalviMex.android.TCY_K12.model.BuyProductHandler;
import com.TalviMex.android.TCY_K12.model.PackDetailHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyProductAdapter extends BaseAdapter {
    Context context;
    ArrayList<BuyProductHandler> data;
    ClickListener clickListener;
    LayoutInflater inflater;

    /**
     * One list shared by all rows. It is cleared and refilled each time a Details dialog opens, so
     * it only ever holds the subjects of the product opened most recently.
     */
    ArrayList<PackDetailHandler> model = new ArrayList<>();
    public BuyProductAdapter(Context context,ArrayList<BuyProductHandler> data) {
        this.context=context;
        this.data=data;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return  data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View child, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. The holder is stored as the
        // view's tag, so the findViewById lookups run once per row view rather than on every bind.
        if(child==null){
            child=inflater.inflate(R.layout.buy_product_list_row,null);
            holder=new ViewHolder();

            holder.buy_now=(Button)child.findViewById(R.id.buynow_btn);
            holder.subject_layer=(ListView)child.findViewById(R.id.subject_lay);

            holder.description=(TextView)child.findViewById(R.id.description);
            holder.product_name=(CustomTextviews)child.findViewById(R.id.productname_text);
            holder.price_txt=(TextView)child.findViewById(R.id.price_text);

            holder.subjective_txt=(CustomTextviews)child.findViewById(R.id.subjective_text);
            holder.subjective_val=(CustomTextviews)child.findViewById(R.id.subjective_val);
            holder.objective_txt=(CustomTextviews)child.findViewById(R.id.objective_text);
            holder.objective_val=(CustomTextviews)child.findViewById(R.id.objective_val);
            holder.paper_chks_txt=(CustomTextviews)child.findViewById(R.id.paper_check_text);
            holder.papr_chk_val=(CustomTextviews)child.findViewById(R.id.paper_check_val);

            holder.price_details=(CustomTextviews)child.findViewById(R.id.price_details_text);

            child.setTag(holder);
        }

        else
        {
            holder=(ViewHolder)child.getTag();

        }

        // Rebuilt on every bind; the underline span covers the whole word, from 0 to
        // content.length() (7).
        SpannableString content = new SpannableString("Details");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        holder.price_details.setText(content);


        holder.product_name.setText(data.get(position).getProductName());
        holder.description.setText(data.get(position).getDescription());
        // Plain concatenation, so an amount of 499 is shown as "Rs 499".
        holder.price_txt.setText("Rs "+data.get(position).getAmount());
        // Prefixing "" turns the getter's value into a String, so a number is shown as digits
        // instead of reaching the setText(int) overload, which treats its argument as a resource
        // id.
        holder.subjective_val.setText(""+data.get(position).getSubjective());
        holder.objective_val.setText(""+data.get(position).getObjective());
        holder.papr_chk_val.setText(""+data.get(position).getPaper_checks());
        // A new listener is attached on every bind and replaces the one from the row's previous
        // use. The final position it captures is the row it was bound for.
        holder.buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, PaymentWebview.class);
                i.putExtra("Product_Id",data.get(position).getId());
                i.putExtra("mode","online");
                // The user type is read when the button is tapped, not when the row is bound.
                i.putExtra("user_type", SharedPrefManager.getIntPrefVal(context,"user_type"));
                context.startActivity(i);
            }
        });

        holder.price_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.list_dialog, null);
                TextView title_text = (TextView) dialogView.findViewById(R.id.filter);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);

                CustomTextviews close_icon = (CustomTextviews) dialogView.findViewById(R.id.close_icon);
                close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                title_text.setText(data.get(position).getProductName());

                JSONArray subjectsHandlers = data.get(position).getSubjects();

                // Clearing first keeps subjects from a previously opened product out of this
                // dialog.
                model.clear();

                // Each element is parsed on its own. A missing key or wrong type throws
                // JSONException, which is printed, and that element is skipped while the rest are
                // still added.
                for (int i = 0; i < subjectsHandlers.length(); i++) {
                    JSONObject subject = null;
                    try {
                        subject = subjectsHandlers.getJSONObject(i);
                        PackDetailHandler handler = new PackDetailHandler();
                        handler.setChapterwise(subject.getInt("chapters"));
                        handler.setObjective(subject.getInt("online"));
                        handler.setSubject_name(subject.getString("subject_name"));
                        model.add(handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog's adapter wraps the shared model list directly, not a copy of it.
                listView.setAdapter(new PackDetailAdapter(context, model));

                builder.setView(dialogView);
                // Declared final so the close icon's listener below can dismiss this dialog.
                final AlertDialog dialog = builder.create();

                close_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        return child;
    }

    public  void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * Callback type stored by setClickListener, carrying the handler of the product to pay for.
     */
    public  interface  ClickListener{
        void pay(BuyProductHandler handler);

    }

    /**
     * Caches the row's child views so getView can rebind them without searching the layout again.
     */
    class ViewHolder{

        Button buy_now;
        ListView subject_layer;

        TextView description;
        CustomTextviews product_name;
        TextView price_txt;
        CustomTextviews subjective_txt;
        CustomTextviews subjective_val;
        CustomTextviews objective_txt;
        CustomTextviews objective_val;
        CustomTextviews paper_chks_txt;
        CustomTextviews papr_chk_val;
        CustomTextviews price_details;

    }
}
