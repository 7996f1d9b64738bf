/*
 * Shows tags in RecyclerView rows with name, date, a worded item count and a coloured letter
 * avatar, and passes taps and popup choices to one OnTagEditListener. A tap on the row opens the
 * tag; the menu button opens a two-entry PopupDialog whose first action edits and second deletes.
 * The entry named exactly "No Tag" hides that button, so it can be opened but not edited or
 * deleted from its row. addNewTag, updateTag and removeTag change the list the constructor
 * received, in place.
 */
package lp.me.offlinebrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.custom.CircleView;
import lp.me.offlinebrowser.dialog.PopupDialog;
import lp.me.offlinebrowser.model.TagInfoRealm;
import lp.me.offlinebrowser.util.AppUtils;
import lp.me.offlinebrowser.util.LogUtils;

/**
 * RecyclerView adapter show list of Tag
 */

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder> {

    private LayoutInflater inflator;
    private Context context;
    /**
     * Replaced in the constructor by the caller's list object, so the edit methods below change
     * that list too.
     */
    private List<TagInfoRealm> tagInfoList = Collections.emptyList();
    private OnTagEditListener onTagEditListener;

    /**
     * Each callback gets the adapter position at the time of the action and the tag read from the
     * list at that position.
     */
    public interface OnTagEditListener {
        void onItemClicked(int position, TagInfoRealm tag);

        void onItemDelete(int position, TagInfoRealm tag);

        void onItemEdit(int position, TagInfoRealm tag);
    }

    public TagAdapter(Context context, List<TagInfoRealm> tagInfoList) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        this.tagInfoList = tagInfoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflator.inflate(R.layout.item_list_tag, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TagInfoRealm tagInfo = tagInfoList.get(position);
        // Only the exact, case-sensitive name "No Tag" counts as the no-tag entry.
        boolean isNoTag = tagInfo.getName().equals("No Tag");
        holder.title.setText(tagInfo.getName());

        // Day, short month name and year, then 12-hour time with an AM/PM marker; the formatter is
        // built on each bind with the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy | hh:mm a");
        holder.date.setText(df.format(tagInfo.getDateTag()));

        try {
            // The count is held as a string; 0 reads "Empty", 1 reads "One item", any other number
            // reads "n items", e.g. 5 gives "5 items".
            int dataCount = Integer.parseInt(tagInfo.getCount());
            LogUtils.d(getClass(), "Data : " + dataCount + " and tag: " + tagInfo.getCount());
            if (dataCount == 0) {
                holder.count.setText("Empty");
                // ARGB with alpha 0x68 over the same #212121 used for other counts, so an empty
                // tag's label looks faded.
                holder.count.setTextColor(Color.parseColor("#68212121"));
            } else if (dataCount == 1) {
                holder.count.setText("One item");
                holder.count.setTextColor(Color.parseColor("#212121"));
            } else {
                holder.count.setText(dataCount + " items");
                holder.count.setTextColor(Color.parseColor("#212121"));
            }
        } catch (NumberFormatException ex) {
            // A count that isn't a number is worded as an empty tag.
            holder.count.setText("Empty");
        }

        // The name's first character, upper-cased, is the avatar text; AppUtils maps it to the
        // colour used for both fill and stroke.
        char letter = tagInfo.getName().charAt(0);

        holder.profileView.setTitleText(String.valueOf(letter).toUpperCase());

        int pos = AppUtils.getCharPosition(letter);
        int color = AppUtils.getColorByPosition(pos, context);

        holder.profileView.setFillColor(color);
        holder.profileView.setStrokeColor(color);

        // Set on every bind, as a recycled row may have shown the no-tag entry before.
        if (isNoTag) {
            holder.popup_button.setVisibility(View.INVISIBLE);
        } else {
            holder.popup_button.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return tagInfoList.size();
    }


    /**
     * Also the PopupDialog's callback: action one maps to onItemEdit and action two to
     * onItemDelete, following the "Edit", "Delete" label order passed in showPopup.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements PopupDialog.OnMenuPopup {
        TextView title;
        TextView date;
        TextView count;
        ImageView popup_button;
        CircleView profileView;
        /**
         * The popup last opened from this row; each action dismisses it after calling the
         * listener.
         */
        PopupDialog dialog;
        View mainView;

        public MyViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            count = itemView.findViewById(R.id.count);
            profileView = itemView.findViewById(R.id.image_thumb);
            popup_button = itemView.findViewById(R.id.popup_button);

            mainView = itemView;
            popup_button.setOnClickListener((v) -> {
                showPopup(mainView);
            });
            // There is no null check, so setOnClickTagItemListener must be called before any row
            // can be clicked.
            // A row being removed, or waiting for a layout, has no position and is not opened.
            mainView.setOnClickListener((v) -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onTagEditListener.onItemClicked(position, tagInfoList.get(position));
                }
            });
        }

        private void showPopup(View v) {
            try {
                // A new dialog on every tap, anchored to the whole row; any exception is printed
                // and no popup appears.
                dialog = new PopupDialog(context, this, "Edit", "Delete");
                dialog.showDropDownAtView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onActionTwo() {
            // The dialog is dismissed even when the row has lost its position.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onTagEditListener.onItemDelete(position, tagInfoList.get(position));
            }
            dialog.dismiss();
        }

        @Override
        public void onActionOne() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onTagEditListener.onItemEdit(position, tagInfoList.get(position));
            }
            dialog.dismiss();
        }

    }

    /**
     * Inserts at the top without notifying the RecyclerView; callers must send the matching notify
     * call, as for updateTag and removeTag.
     */
    public void addNewTag(TagInfoRealm tag) {
        tagInfoList.add(0, tag.clone());
    }

    /**
     * Stores the tag's clone() at position, which must lie within the current list.
     */
    public void updateTag(int position, TagInfoRealm tag) {
        tagInfoList.set(position, tag.clone());
    }

    public void removeTag(int position, TagInfoRealm tag) {
        // Removes by index; rows after it shift up by one.
        tagInfoList.remove(position);
    }

    /**
     * The popup actions also call this listener directly, so it must be set before the menu is
     * used as well.
     */
    public void setOnClickTagItemListener(OnTagEditListener onTagEditListener){
        this.onTagEditListener = onTagEditListener;
    }

}
