/*
 * Shows a single tutorial page for one TutorialItem. newInstance stores the item in the fragment
 * arguments, onCreate reads it back, and onViewCreated fills the image, title and description from
 * it.
 */
package com.galveno.notisave.presentation.tutorial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galveno.notisave.R;

import tutorialdata.TutorialItem;

/* ---------------------------------------------------------
각 페이저 프래그먼트에 들어갈 content 페이지
페이저 어댑터에서 POJO 데이터( TutorialItem )만 가지고 알아서 뷰세팅한다.
--------------------------------------------------------- */
public class TutorialPageFragment extends Fragment {

    private TutorialItem item;

    private ImageView image;
    private TextView title;
    private TextView content;

    public TutorialPageFragment() {
    }

    /**
     * Passing the item through arguments lets it be restored when the system recreates the
     * fragment; this needs TutorialItem to be Serializable.
     */
    public static TutorialPageFragment newInstance(TutorialItem item) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (TutorialItem) getArguments().getSerializable("param1");
        }
        // A missing item or an empty title closes the whole host activity, not just this page.
        if( item == null || TextUtils.isEmpty(item.getTitle())) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial_page, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // finish() in onCreate doesn't stop the view being made, so a missing item fills nothing.
        if (item == null) return;
        image = (ImageView)view.findViewById(R.id.img_tutorial);
        // getResId must return a drawable resource id.
        image.setImageResource(item.getResId());
        title = (TextView)view.findViewById(R.id.title);
        title.setText(item.getTitle());
        content = (TextView)view.findViewById(R.id.content);
        content.setText(item.getDescription());
    }



}
