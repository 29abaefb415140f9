/*
 * Shows the notifications of one conversation as list rows. The rows, edit mode, search query and
 * current match all come from DetailTitlePresenter, which the adapter registers itself with on
 * construction. Each bind fills a row from its NotiModel and marks query hits in the content. It
 * then picks the image, file or help view by whether the attached file exists. Taps go back to the
 * presenter with the row's position at tap time.
 */
package com.galveno.notisave.presentation.lv2;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.galveno.notisave.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import model.NotiModel;
import w8.AppItem;

/** Notifications of one conversation (Lv2), newest first. The rows live in the presenter. */
public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.NotiHolder> {
    private final DetailTitlePresenter presenter;
    private final InputMethodManager inputMethodManager;
    private final RequestManager glide;

    /**
     * Registering with the presenter lets it refresh this adapter when its rows change.
     */
    public NotiAdapter(Activity activity, DetailTitlePresenter presenter, AppItem app,
                       InputMethodManager inputMethodManager, RequestManager glide) {
        this.presenter = presenter;
        this.inputMethodManager = inputMethodManager;
        this.glide = glide;
        presenter.setAdapter(this);
    }

    public List<NotiModel> getItems() {
        return presenter.getItems();
    }

    /**
     * This only flips the flags on the models and redraws nothing, so the caller must notify the
     * adapter for the check boxes on screen to change.
     */
    public void setCheckedAll(boolean checked) {
        for (NotiModel item : getItems()) item.isChecked = checked;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public NotiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_title, parent, false));
    }

    @Override
    public void onBindViewHolder(NotiHolder h, int position) {
        NotiModel item = getItems().get(position);
        // The check box follows the presenter's edit mode on each bind, and its state comes from
        // the model, because holders are recycled between rows.
        boolean editMode = presenter.isEditMode();
        h.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        h.checkBox.setChecked(item.isChecked);
        // In a group chat the sender is the title and the group the sub-title.
        boolean group = !TextUtils.isEmpty(item.subTitle) && !"none".equals(item.subTitle);
        // Outside a group the sender row is hidden; a sub-title that is empty or the literal
        // "none" counts as no group.
        h.sender.setVisibility(group ? View.VISIBLE : View.GONE);
        h.sender.setText(item.title);
        // Only the row whose notiId equals the presenter's current match gets the stronger colour;
        // other rows get the plain mark.
        h.content.setText(highlight(item.content, item.notiId == presenter.getMatchNotiId()));
        h.date.setText(item.notiAt);
        // The path gives three cases: an existing IMAGE file shows its picture, an existing file
        // of another type shows its name, and a path whose file is gone shows the help view. With
        // no path, all three stay hidden.
        boolean hasFile = !TextUtils.isEmpty(item.filePath);
        boolean fileExists = hasFile && new File(item.filePath).exists();
        boolean isImage = fileExists && "IMAGE".equals(item.fileType);
        h.image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) glide.load(new File(item.filePath)).into(h.image);
        h.file.setVisibility(fileExists && !isImage ? View.VISIBLE : View.GONE);
        // The text is set even while the view is hidden, so a recycled row never keeps the
        // previous row's file name.
        h.file.setText(hasFile ? new File(item.filePath).getName() : "");
        h.help.setVisibility(hasFile && !fileExists ? View.VISIBLE : View.GONE);

        // Listeners are set again on each bind and read getAdapterPosition at tap time, so a row
        // that moved after binding still reports where it is now.
        h.itemView.setOnClickListener(v -> {
            // The keyboard is closed before the presenter handles the tap.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            presenter.onItemClick(h.getAdapterPosition());
        });
        h.itemView.setOnLongClickListener(v -> {
            presenter.onItemLongClick(h.getAdapterPosition());
            return true;
        });
        h.image.setOnClickListener(v -> presenter.onImageClick(h.getAdapterPosition()));
        // Short and long presses on the file name reach the same presenter handler, told apart by
        // the boolean.
        h.file.setOnClickListener(v -> presenter.onFileClick(h.getAdapterPosition(), false));
        h.file.setOnLongClickListener(v -> {
            presenter.onFileClick(h.getAdapterPosition(), true);
            return true;
        });
        h.help.setOnClickListener(presenter::onHelpClick);
    }

    /** Marks the search query in the text; the current match gets a stronger mark. */
    private CharSequence highlight(String text, boolean current) {
        String query = presenter.getQuery();
        // With no text or an empty query, the text comes back unchanged. The empty check also
        // keeps the loop below from matching at the same index forever.
        if (text == null || TextUtils.isEmpty(query)) return text;
        SpannableString s = new SpannableString(text);
        // Both sides are lower-cased in the default locale, so matching ignores case, while the
        // spans go on the original text.
        String lower = text.toLowerCase(Locale.getDefault());
        String q = query.toLowerCase(Locale.getDefault());
        // Each search resumes after the end of the last hit, so hits never overlap. In "Hello
        // hello" the query "hello" marks 0 to 5 and 6 to 11; in "aaa" the query "aa" marks only 0
        // to 2.
        for (int i = lower.indexOf(q); i >= 0; i = lower.indexOf(q, i + q.length())) {
            s.setSpan(new BackgroundColorSpan(current ? Color.rgb(255, 152, 0) : Color.YELLOW), i, i + q.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Looks up the row's views once per holder, so binds don't search the layout again.
     */
    static class NotiHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView sender, content, date, file, help;
        final ImageView image;

        NotiHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.check_box);
            sender = v.findViewById(R.id.sender);
            content = v.findViewById(R.id.content);
            date = v.findViewById(R.id.date);
            file = v.findViewById(R.id.file);
            help = v.findViewById(R.id.help);
            image = v.findViewById(R.id.image);
        }
    }
}
