package com.obvalin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Lists a "default" row followed by the device's notification tones. A tap stores the tone name
 * through AppManager (null for the default row) and hands it to the RingtoneSelected host.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    /**
     * A listener to communicate when a tone is picked from the list.
     */
    public interface RingtoneSelected {
        /**
         * @param toneName the tone's title, or null for the default tone.
         */
        void closeNotificationSoundChooser(String toneName);
    }

    private final Context context;
    private final RingtoneSelected listener;
    /** Tone titles; index 0 is null, the default row. */
    private final ArrayList<String> tones = new ArrayList<>();

    /**
     * @param context a Context that also implements RingtoneSelected.
     */
    public RingtoneAdapter(Context context) {
        this.context = context;
        this.listener = (RingtoneSelected) context;
        tones.add(null);
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // The manager is not kept, so its cursor is read once and closed.
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
            tones.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        }
        cursor.close();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ringtone_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String tone = tones.get(position);
        holder.tvRingtone.setText(Utils.assign(tone, context.getString(R.string.default_text)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().setNotificationTone(context, tone);
                listener.closeNotificationSoundChooser(tone);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tones.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvRingtone;

        ViewHolder(View view) {
            super(view);
            tvRingtone = (TextView) view.findViewById(R.id.tvRingtone);
        }
    }
}
