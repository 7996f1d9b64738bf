/*
 * Binds a list of saved web pages into RecyclerView rows and forwards row taps and popup-menu
 * choices to a single OnPageItemClickedListener. On each bind, the page's status string decides
 * which of the progress spinner, percentage text, status icon and menu button are visible. The
 * bind also computes a percentage from the page's count and maximum size, and fills in title, tag,
 * date, domain, favicon and a coloured letter avatar. Click handlers read the adapter position at
 * click time and take the page from the same list that addNewPage, updatePage, removePage and
 * updateData edit. Those four methods change the list without notifying the RecyclerView, so
 * callers must send the matching notify call afterwards.
 */
package lp.me.offlinebrowser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.custom.CircleView;
import lp.me.offlinebrowser.dialog.PopupPageDialog;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.AppUtils;
import lp.me.offlinebrowser.util.LogUtils;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.MyViewHolder> {

    private LayoutInflater inflator;
    /**
     * The constructor replaces this with the caller's list object itself, so every later edit here
     * also changes that list.
     */
    private List<WebPageInfoRealm> pageInfoList = Collections.emptyList();
    private Context context;

    /**
     * Receives row taps and the popup menu actions; row taps are skipped while it is null.
     */
    private OnPageItemClickedListener onClickPageItemListener;

    /**
     * Static, so every PageAdapter shares them; each constructor call reloads both from its own
     * Context, and the most recent one is what all instances draw.
     */
    static Drawable downloadedStatus;
    static Drawable interuptedStatus;

    public PageAdapter(Context context, List<WebPageInfoRealm> pageInfoList) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        this.pageInfoList = pageInfoList;
        downloadedStatus = context.getResources().getDrawable(R.drawable.ic_status_downloaded);
        interuptedStatus = context.getResources().getDrawable(R.drawable.ic_status_warning);
    }

    public void setOnClickPageItemListener(OnPageItemClickedListener onClickPageItemListener) {
        this.onClickPageItemListener = onClickPageItemListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's params apply.
        View view = inflator.inflate(R.layout.item_list_page, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WebPageInfoRealm currentPage = pageInfoList.get(position);
        holder.title.setText(currentPage.getTitle());
        holder.tag.setText(currentPage.getTag());

        String currentStatus = currentPage.getStatus();
        LogUtils.d(getClass(), "Notiffy changed : " + currentStatus);

        // Finished states hide both progress views and show the status icon and menu button;
        // DOWNLOADED gets downloadedStatus, INTERRUPTED gets interuptedStatus.
        if (currentStatus.equals("DOWNLOADED") || currentStatus.equals("INTERRUPTED")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.popup_button.setVisibility(View.VISIBLE);
            if (currentStatus.equals("DOWNLOADED")) {
                holder.status.setImageDrawable(downloadedStatus);
            } else {
                holder.status.setImageDrawable(interuptedStatus);
            }
        } else if (currentStatus.equals("DOWNLOADING") || currentStatus.equals("DELETING")) {
            holder.progressBar.setVisibility(View.VISIBLE);

            if (currentStatus.equals("DOWNLOADING")) {
                holder.progressText.setVisibility(View.VISIBLE);
            } else {
                holder.progressText.setVisibility(View.GONE);
            }
            holder.status.setVisibility(View.GONE);
            holder.popup_button.setVisibility(View.INVISIBLE);
        }


        String normalDate = AppUtils.getNiceDate(currentPage.getDateWebpage());
        holder.date.setText(normalDate);

        // Count and maximum size are held as strings on the page and parsed here.
        int count = Integer.parseInt(currentPage.getCount());
        int max_size = Integer.parseInt(currentPage.getMaxSize());

        // Multiplying before dividing keeps small ratios from truncating to 0; integer division
        // still drops the fraction, e.g. count 3 of max_size 8 gives 300 / 8 = 37, shown as "37
        // %".
        int progress = count * 100 / max_size;

        holder.progressText.setText(progress + " %");

        // A count above max_size gives more than 100, e.g. 9 of 8 gives 112; both progress views
        // are then hidden, overriding the DOWNLOADING visibility set above.
        if (progress > 100) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            holder.progressBar.setProgress(progress);
        }

        String sub = "";

        String favico = "";
        // Reset the recycled row first: Glide.clear cancels any favicon load still pending for
        // this ImageView so an earlier row's icon can't arrive late, and the domain icon stands in
        // until a new load succeeds.
        holder.linkText.setText("");
        Glide.clear(holder.imageFavico);
        holder.imageFavico.setImageResource(R.drawable.ic_domain);
        try {
            URL url = new URL(currentPage.getLink());
            String domain = url.getHost();
            // Only a link with a non-empty host sets the domain text and a favicon address. A
            // malformed link is caught and leaves both empty, as reset above.
            if (domain != null && domain.length() > 0) {
                holder.linkText.setText(domain);
                sub = url.getProtocol() + "://" + url.getHost();
                favico = sub + File.separator + "favicon.ico";
            }
        } catch (MalformedURLException e) {
        }

        holder.title.setText(currentPage.getTitle());
        // The title's first character, upper-cased, is the avatar text; AppUtils turns that
        // character into a position and then a colour, used for both fill and stroke.
        char letter = currentPage.getTitle().charAt(0);

        holder.profileView.setTitleText(String.valueOf(letter).toUpperCase());

        int pos = AppUtils.getCharPosition(letter);
        int color = AppUtils.getColorByPosition(pos, context);

        holder.profileView.setFillColor(color);
        holder.profileView.setStrokeColor(color);

        if (favico.length() > 0) {
            // Glide caches the favicon on disk in all forms and shows the domain icon while it
            // loads.
            Glide.with(context).load(favico).crossFade().placeholder(R.drawable.ic_domain).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageFavico);
        }

    }

    @Override
    public int getItemCount() {
        return pageInfoList.size();
    }


    /**
     * Also receives the page popup's refresh, edit and delete choices, mapping them to
     * onItemDownload, onItemSetting and onItemDelete.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements PopupPageDialog.OnPageMenuPopup {
        TextView title;
        TextView date;
        ImageView popup_button;
        ImageView status;
        ImageView imageFavico;
        ImageView imageClock;
        CircleView profileView;
        CircularProgressBar progressBar;
        TextView progressText;
        TextView tag;
        TextView linkText;

        /**
         * The popup last opened from this row; set by showPopup and dismissed by each menu
         * callback.
         */
        PopupPageDialog dialog;

        public MyViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressText = itemView.findViewById(R.id.txtProgress);
            linkText = itemView.findViewById(R.id.link);
            status = itemView.findViewById(R.id.download_button);
            popup_button = itemView.findViewById(R.id.popup_button);
            profileView = itemView.findViewById(R.id.image_thumb);
            imageClock = itemView.findViewById(R.id.image_clock);
            imageFavico = itemView.findViewById(R.id.image_favico);
            tag = itemView.findViewById(R.id.tag);

            // Position is read when the click happens, not when the row was bound, so it follows
            // later inserts and removals. A row being removed, or waiting for a layout, has none.
            itemView.setOnClickListener((v) -> {
                int position = getAdapterPosition();
                if (onClickPageItemListener != null && position != RecyclerView.NO_POSITION) {
                    onClickPageItemListener.onItemClicked(position, pageInfoList.get(position));
                }
            });

            final View mainView = itemView;
            // The popup is anchored to the whole row rather than to the small menu button.
            popup_button.setOnClickListener((v) -> {
                showPopup(mainView);
            });
        }

        private void showPopup(View v) {
            // A new dialog is built on every tap; any exception while creating or showing it is
            // printed and nothing else happens.
            try {
                dialog = new PopupPageDialog(context, this);
                dialog.showDropDownAtView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRefresh() {
            // Position is read when the menu item is chosen; the dialog is dismissed even when the
            // row has no position.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onClickPageItemListener.onItemDownload(position, pageInfoList.get(position));
            }
            dialog.dismiss();
        }

        @Override
        public void onEdit() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onClickPageItemListener.onItemSetting(position, pageInfoList.get(position));
            }
            dialog.dismiss();
        }

        @Override
        public void onDelete() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onClickPageItemListener.onItemDelete(position, pageInfoList.get(position));
            }
            dialog.dismiss();
        }
    }

    /**
     * Inserts the page's clone() at index 0, so every existing row shifts down by one.
     */
    public void addNewPage(WebPageInfoRealm nPage) {
        pageInfoList.add(0, nPage.clone());
    }

    /**
     * Stores the page's clone() at position, which must lie within the current list.
     */
    public void updatePage(int position, WebPageInfoRealm nPage) {
        pageInfoList.set(position, nPage.clone());
    }

    /**
     * Removes by index; rows after it shift up by one.
     */
    public void removePage(int position, WebPageInfoRealm nPage) {
        pageInfoList.remove(position);
    }

    /**
     * Empties the held list, which is the caller's list object, and refills it with clones of
     * pageList in the same order; the RecyclerView needs a notify call afterwards.
     */
    public void updateData(List<WebPageInfoRealm> pageList) {
        pageInfoList.clear();

        for (WebPageInfoRealm temp : pageList) {
            pageInfoList.add(temp.clone());
            LogUtils.d(getClass(), "Notiffy changed : " + temp);
        }
    }

    /**
     * Each callback gets the adapter position at the time of the action and the page read from the
     * list at that position.
     */
    public interface OnPageItemClickedListener {
        void onItemClicked(int position, WebPageInfoRealm page);

        void onItemDownload(int position, WebPageInfoRealm page);

        void onItemSetting(int position, WebPageInfoRealm page);

        void onItemDelete(int position, WebPageInfoRealm page);
    }
}
