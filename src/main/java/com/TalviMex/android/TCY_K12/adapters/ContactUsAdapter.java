/*
 * Renders a chat-style contact thread in a RecyclerView, where each ContactUsHandler row can carry
 * a server message, a user message, or both. Each bubble is shown only when its text is non-empty,
 * and is otherwise removed with GONE. Server avatars are loaded through the app's Loader as round
 * images. User avatars go through Glide with disk and memory caching turned off and a fallback
 * drawable on error.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.RoundedImageView;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.loadImages.Loader;
import com.TalviMex.android.TCY_K12.model.ContactUsHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ContactUsAdapter extends RecyclerView.Adapter<ContactUsAdapter.MyViewHolder> {

    public List<ContactUsHandler> list;
    Context context;
    LayoutInflater inflater;
    Loader loader;

    public ContactUsAdapter(List<ContactUsHandler> list, Context context) {
        // The list is copied, so later changes to the caller's list do not reach the adapter;
        // changes made through the public list field do.
        this.list = new ArrayList<ContactUsHandler>(list);
        this.context = context;
        this.inflater=LayoutInflater.from(context);
        this.loader=new Loader(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_row_contact_us,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        String message;


        // getMessage_k12 must not return null, since isEmpty on null throws NullPointerException;
        // an empty string hides the server bubble.
        if(!list.get(position).getMessage_k12().isEmpty()){
            holder.from_server.setVisibility(View.VISIBLE);
            message= ""+list.get(position).getMessage_k12();
            holder.from_server_bubble_text_view.setText(message);
            loader.DisplayRoundImage(list.get(position).getServer_image(),holder.from_server_image_view);
        }else {
            // GONE rather than INVISIBLE, so the hidden bubble takes no space and a recycled row
            // does not keep showing its earlier message.
            holder.from_server.setVisibility(View.GONE);
        }

        // getMessage_user must not return null either; an empty string hides the user bubble.
        if(!list.get(position).getMessage_user().isEmpty()){
            message= ""+list.get(position).getMessage_user();
            holder.from_user.setVisibility(View.VISIBLE);
            holder.from_user_bubble_text_view.setText(message);


            // With both caches disabled, every bind fetches the picture again, so a new picture
            // uploaded at the same address shows up. If loading fails, the upload_your_pic
            // drawable is shown instead.
            Glide.with(context)
                    .load(list.get(position).getUser_image())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.upload_your_pic)
                    .into(holder.from_user_image_view);
        }else {
            holder.from_user.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        /**
         * Each row holds both bubble containers and shows either one, both or neither, depending
         * on its data.
         */
        RelativeLayout from_user,from_server;

        TextView from_server_bubble_text_view,from_user_bubble_text_view;
        RoundedImageView from_server_image_view,from_user_image_view;

        public MyViewHolder(View itemView) {
            super(itemView);

            from_user = (RelativeLayout) itemView.findViewById(R.id.from_user);
            from_server = (RelativeLayout) itemView.findViewById(R.id.from_server);

            from_server_bubble_text_view = (TextView) itemView.findViewById(R.id.from_server_bubble_text_view);
            from_user_bubble_text_view = (TextView) itemView.findViewById(R.id.from_user_bubble_text_view);

            from_user_image_view = (RoundedImageView) itemView.findViewById(R.id.from_user_image_view);
            from_server_image_view = (RoundedImageView) itemView.findViewById(R.id.from_server_image_view);
        }
    }
}
