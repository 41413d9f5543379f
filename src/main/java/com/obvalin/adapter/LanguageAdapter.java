/*
 * Lists the app languages taken from Constants.AppLanguage and, when a row is tapped, logs the
 * choice, sets the language through AppManager and tells the hosting SettingsActivity. The
 * constructor builds the display names once through getLanguageList, which also fills the
 * appManager and appLanguages fields that the click handler uses later. Each row's text comes from
 * mFilteredList, while the click looks up the language by the same position in appLanguages. The
 * two agree because the filtered copy keeps the enum order and is never changed here.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private ArrayList<String> mArrayList;
    private ArrayList<String> mFilteredList;
    private Context context;
    private AppManager appManager;
    private Constants.AppLanguage language;
    private Constants.AppLanguage[] appLanguages;
    /**
     * A listener to communicate when the language is selected from the list.
     */
    public interface LanguageSelected{
        /**
         * @param language this is the language selected.
         */
        void onLanguageSelected(String language);
    }


    /**
     * The context must be a SettingsActivity, because a row click casts it to call
     * onLanguageSelected.
     */
    public LanguageAdapter(Context context) {

        // getLanguageList logs the "setting_select_language" event, so it runs once and the
        // filtered list starts as a separate copy.
        mArrayList = getLanguageList();
        mFilteredList = new ArrayList<>(mArrayList);
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_row, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.tvLanguage.setText(mFilteredList.get(position));

        viewHolder.llLanguageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured when the row was bound, so it indexes appLanguages
                // in the same enum order that the names were listed in.
                language = appLanguages[position];
                Bundle bundle = new Bundle();
                bundle.putString("language_selected", viewHolder.tvLanguage.getText() + "");

                AppManager.getInstance().logFirebaseEvent("setting_select_language_selected", bundle);

                // The stored appManager is used here, so getLanguageList must have run first, and
                // the constructor ensures that.
                appManager.setLanguage(context, language.code);
                ((SettingsActivity)context).onLanguageSelected(viewHolder.tvLanguage.getText().toString());
            }
        });


    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLanguage;
        private LinearLayout llLanguageRow;

        public ViewHolder(View view) {
            super(view);
            llLanguageRow = (LinearLayout) view.findViewById(R.id.layout_language_row);
            tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);

        }

    }

    /**
     * Besides returning the names, this sets appManager and appLanguages as side effects. Each
     * call also logs the select-language event again.
     */
    public ArrayList<String> getLanguageList(){
        appManager = AppManager.getInstance();
        AppManager.getInstance().logFirebaseEvent("setting_select_language");

        appLanguages = Constants.AppLanguage.values();
        ArrayList<String> languages = new ArrayList<String>();
        for(int i=0, total=appLanguages.length;i<total;i++) {
            languages.add(appLanguages[i].name);
        }

        return languages;
    }



}
