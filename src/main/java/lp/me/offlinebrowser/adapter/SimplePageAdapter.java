/*
 * Binds saved web pages into simple rows showing title, tag, domain, favicon and a coloured letter
 * avatar, with no progress, status or click handling. When built with a non-null tag, each row
 * also shows whether its page belongs to that tag by comparing the page's tag string with it. For
 * each bind, the row's domain text and favicon are reset first. A site-root favicon.ico is then
 * loaded with Glide only when the link has a host.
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

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.custom.CircleView;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.AppUtils;

public class SimplePageAdapter extends RecyclerView.Adapter<SimplePageAdapter.MyViewHolder> {

    private LayoutInflater inflator;
    /**
     * The constructor replaces this with the caller's list object, so the rows reflect that list
     * as it stands.
     */
    private List<WebPageInfoRealm> pageInfoList = Collections.emptyList();
    private Context context;
    /**
     * The tag rows are compared against; while null, the changeTag icon keeps whatever the layout
     * or a recycled row left there.
     */
    private String tag;


    /**
     * Static and reloaded by every constructor, so all instances draw the drawables from the most
     * recent Context.
     */
    private static Drawable removedDrawable;
    private static Drawable addedDrawable;


    public SimplePageAdapter(Context context, List<WebPageInfoRealm> pageInfoList, String tag) {
        inflator = LayoutInflater.from(context);
        this.context = context;
        this.pageInfoList = pageInfoList;
        this.tag = tag;

        removedDrawable = context.getResources().getDrawable(R.drawable.ic_remove_tag);
        addedDrawable = context.getResources().getDrawable(R.drawable.ic_add_tag);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflator.inflate(R.layout.item_list_simple_page, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WebPageInfoRealm currentPage = pageInfoList.get(position);
        holder.title.setText(currentPage.getTitle());
        holder.tag.setText(currentPage.getTag());

        if (tag != null) {
            // An exact, case-sensitive string match shows addedDrawable; any other tag shows
            // removedDrawable.
            if (currentPage.getTag().equals(tag)) {
                holder.changeTag.setImageDrawable(addedDrawable);
            } else {
                holder.changeTag.setImageDrawable(removedDrawable);
            }
        }

        String favico = "";
        // Reset, so a link with no host doesn't show a recycled row's domain and icon.
        holder.linkText.setText("");
        Glide.clear(holder.imageFavico);
        holder.imageFavico.setImageResource(R.drawable.ic_domain);
        try {
            URL url = new URL(currentPage.getLink());
            String domain = url.getHost();
            if (domain != null && domain.length() > 0) {
                holder.linkText.setText(domain);
                String sub = url.getProtocol() + "://" + url.getHost();
                favico = sub + File.separator + "favicon.ico";
            }
        } catch (MalformedURLException e) {
        }

        holder.title.setText(currentPage.getTitle());
        // The title's first character, upper-cased, is the avatar text; AppUtils maps that
        // character to the colour used for both fill and stroke.
        char letter = currentPage.getTitle().charAt(0);

        holder.profileView.setTitleText(String.valueOf(letter).toUpperCase());

        int pos = AppUtils.getCharPosition(letter);
        int color = AppUtils.getColorByPosition(pos, context);

        holder.profileView.setFillColor(color);
        holder.profileView.setStrokeColor(color);

        if (favico.length() > 0) {
            // Loaded only when a host was found; otherwise the domain icon set above stays, and
            // Glide shows it too while loading.
            Glide.with(context).load(favico).crossFade().placeholder(R.drawable.ic_domain).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageFavico);
        }

    }

    @Override
    public int getItemCount() {
        return pageInfoList.size();
    }


    /**
     * Holds view lookups only; these rows get no listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView changeTag;
        ImageView imageFavico;
        CircleView profileView;
        TextView tag;
        TextView linkText;

        public MyViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            linkText = itemView.findViewById(R.id.link);
            changeTag = itemView.findViewById(R.id.but_change_tag);
            profileView = itemView.findViewById(R.id.image_thumb);
            imageFavico = itemView.findViewById(R.id.image_favico);
            tag = itemView.findViewById(R.id.tag);
        }

    }


}
