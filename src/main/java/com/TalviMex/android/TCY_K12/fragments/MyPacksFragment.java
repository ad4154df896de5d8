/*
 * Lists the pack topics handed in through the "topics" argument and passes item clicks on to an
 * optional listener. onCreateView reads the serializable list, binds it to a
 * MyPacksFragmentAdapter in a vertical LinearLayoutManager and registers this fragment as the
 * adapter's click listener. itemClicked then relays each click to whatever CommunicationManager
 * was set.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyPacksFragmentAdapter;
import com.TalviMex.android.TCY_K12.model.MyPacksTopicsBean;

import java.util.List;

public class MyPacksFragment extends Fragment implements MyPacksFragmentAdapter.ClickListener {

    RecyclerView recycler;
    List<MyPacksTopicsBean> list;
    CommunicationManager communicationManager;
    MyPacksFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_packs, container, false);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // The fragment expects arguments. Without them, bundle is null and the next line throws.
        Bundle bundle = getArguments();
        list = (List<MyPacksTopicsBean>) bundle.getSerializable("topics");
        // When "topics" is absent, no adapter is set and the recycler shows nothing.
        if (list != null) {
            adapter = new MyPacksFragmentAdapter(list, getActivity());
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter.setClickListener(this);
        }
        return view;
    }

    @Override
    public void itemClicked(View view, int position, MyPacksTopicsBean bean) {
        // Clicks that arrive before a manager is set are dropped.
        if (communicationManager != null) {
            communicationManager.clicked(view, position, bean);
        }
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Implemented by the host, which receives the clicked view, its position and the topic bean.
     */
    public interface CommunicationManager {
        void clicked(View view, int position, MyPacksTopicsBean bean);
    }
}
