/*
 * Lists a user's photo albums. Each row holds its own photo list, backed by a PhotosAdapter cached
 * by row position. A trailing null entry stands for a "more" footer while currentPage is below
 * totalPage: setProgress turns that footer into a spinner, and setList replaces the albums and the
 * page number. Clicking a photo either sends its BB code back to ActivitySelectPicture or opens
 * the gallery at that photo. A long click offers deletion only to the album's owner. Each inner
 * list carries its album row index as a string tag, which the click listeners read back.
 */
package com.ldf.clubandroid.adapter;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.dialog.DialogConfirmDelete;
import com.ldf.clubandroid.view.ActivityGalleryPhotos;
import com.ldf.clubandroid.view.ActivitySelectPicture;
import com.ldf.clubandroid.view.FragmentComptePhotos;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.ListAlbumWrapper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.netmums.chat.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAlbumsAdapter extends BaseAdapter {

    /**
     * A null album in itemsAlbums is the footer row; every other entry is a data row.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = 1;

    private List<AlbumPhoto> itemsAlbums;

    private FragmentActivity activity;

    private FragmentComptePhotos fragmentPhotos;

    private LayoutInflater inflater;

    private String tagUser;

    private ListAlbumWrapper wrapper = null;

    private FooterWrapper wrapperPlus = null;

    private int widthItem;

    private int totalPage;

    private View.OnClickListener onFooterClick;

    private int currentPage;

    private boolean isLoading;

    private boolean isMasterUser;

    /**
     * Here pos is the album row, read from the tag set in getView, and position is the photo
     * inside that album's list.
     */
    private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            int pos = Integer.parseInt((String) adapter.getTag(R.id.KEYS_2));

            if (activity instanceof ActivitySelectPicture) {
                ((ActivitySelectPicture) activity).sendResult(itemsAlbums.get(pos).getListePhotos()
                        .get(position).getBbCode());
            } else {
                // The album goes as a Serializable extra, so the cast needs AlbumPhoto to be
                // Serializable at runtime.
                activity.startActivity(new Intent(activity, ActivityGalleryPhotos.class)
                        .putExtra("position", position).putExtra("album", (Serializable) itemsAlbums.get(pos))
                        .putExtra("tag_user", tagUser));
            }

        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {

            int pos = Integer.parseInt((String) adapter.getTag(R.id.KEYS_2));

            // Both indexes are checked before the lookup; if either is out of range, the method
            // falls through to return false.
            if (pos < itemsAlbums.size() && position < itemsAlbums.get(pos).getListePhotos().size()) {
                String photoid = itemsAlbums.get(pos).getListePhotos().get(position).getHref();
                // The photo's href is the value passed to the delete dialog. It is shown only to
                // the master user and only when a fragment and an href exist.
                if (fragmentPhotos != null && photoid != null && isMasterUser) {
                    // Show confirm dialog
                    DialogConfirmDelete  dialog = DialogConfirmDelete.newInstance(photoid);
                    dialog.show(fragmentPhotos.getChildFragmentManager(), "DialogConfirm");
                    return true;
                }

            }

            // Without the dialog, returning false lets a normal click also fire after the long press.
            return false;
        }
    };

    /**
     * Inner photo adapters keyed by album row position, so a row coming back into view reuses its
     * adapter. setList does not clear this cache.
     */
    private SparseArray<PhotosAdapter> mapAdapter = new SparseArray<>();

    public ListAlbumsAdapter(FragmentComptePhotos fragment, List<AlbumPhoto> itemAlbums,
                             int widthItem, String tagUser, int totalPage, View.OnClickListener onFooterClick,
                             boolean isMasterUser) {

        // The fragment must already be attached; otherwise getActivity is null and the inflater
        // below cannot be built.
        activity = fragment.getActivity();
        fragmentPhotos = fragment;

        this.inflater = LayoutInflater.from(activity);

        this.widthItem = widthItem;

        // Copied so that appending the footer null leaves the caller's list unchanged.
        this.itemsAlbums = new ArrayList<>(itemAlbums);

        this.tagUser = tagUser;
        this.totalPage = totalPage;
        this.onFooterClick = onFooterClick;
        this.currentPage = 1;

        this.isMasterUser = isMasterUser;

        // The footer appears only while more pages remain. For example, totalPage 3 on page 1 adds
        // the footer, while totalPage 1 adds none.
        if (currentPage < totalPage) {
            this.itemsAlbums.add(null);
        }

        this.isLoading = false;
    }

    @Override
    public int getCount() {
        return itemsAlbums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public AlbumPhoto getItem(int position) {
        return itemsAlbums.get(position);
    }

    public AlbumPhoto getItemAtPosition(int position) {
        return itemsAlbums.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Because the footer is null, getItem returns null for that last row.
        if (itemsAlbums.get(position) == null) {
            return TYPE_FOOTER;
        }
        return TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case TYPE_DATA:
                if (convertView == null) {
                    // The inner list's height is fixed to widthItem and placed below the title.
                    // This is set only on inflation, because a recycled row keeps its layout
                    // params.
                    convertView = inflater.inflate(R.layout.item_album, null);
                    convertView.setTag(R.id.KEYS_0, wrapper = new ListAlbumWrapper(convertView));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, widthItem);
                    lp.addRule(RelativeLayout.BELOW, wrapper.getTitleView().getId());
                    wrapper.getListView().setLayoutParams(lp);

                } else {
                    wrapper = (ListAlbumWrapper) convertView.getTag(R.id.KEYS_0);
                }

                AlbumPhoto album = itemsAlbums.get(position);

                wrapper.getTitleView().setText(album.getNom());

                // An empty album shows the placeholder. INVISIBLE rather than GONE keeps the
                // list's space in the layout.
                if (album.getTotalCount() == 0) {
                    wrapper.getNadaView().setVisibility(View.VISIBLE);
                    wrapper.getListView().setVisibility(View.INVISIBLE);
                } else {
                    wrapper.getListView().setVisibility(View.VISIBLE);
                    wrapper.getNadaView().setVisibility(View.GONE);

                    // The adapter is created once per position; a later album shown at the same
                    // position reuses the cached one.
                    if (mapAdapter.get(position) == null) {
                        mapAdapter.put(position,
                                new PhotosAdapter(activity, album, widthItem));
                    }

                    wrapper.getListView().setAdapter(mapAdapter.get(position));
                    wrapper.getListView().getSelectedItemPosition();
                    // Stored as a string; both click listeners parse it back with
                    // Integer.parseInt.
                    wrapper.getListView().setTag(R.id.KEYS_2, "" + position);
                    wrapper.getListView().setOnItemClickListener(OnItemClick);
                    wrapper.getListView().setOnItemLongClickListener(onItemLongClick);
                }

                break;
            case TYPE_FOOTER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_plus_com, null);
                    convertView.setTag(R.id.KEYS_1, wrapperPlus = new FooterWrapper(convertView,
                            activity));
                    wrapperPlus.getPlusView().setText(R.string.albumMore);
                    // The click listener is set only when the footer is inflated; recycled footers
                    // keep it.
                    wrapperPlus.getPlusView().setOnClickListener(onFooterClick);
                } else {
                    wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_1);
                }

                // While a page is loading, the spinner replaces the "more" button.
                if (isLoading) {
                    wrapperPlus.getPlusView().setVisibility(View.GONE);
                    wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
                } else {
                    wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
                    wrapperPlus.getLoadingView().setVisibility(View.GONE);
                }

                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Takes a fresh copy of the list and clears the loading flag. It appends the footer again only
     * if newCurrentPage is still below totalPage, so page 2 of 2 ends with no footer.
     */
    public void setList(List<AlbumPhoto> list, int newCurrentPage) {
        itemsAlbums = new ArrayList<>(list);
        isLoading = false;
        currentPage = newCurrentPage;

        if (currentPage < totalPage) {
            itemsAlbums.add(null);
            isLoading = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Finds rows by album id and skips the footer. An empty album triggers a full redraw so
     * getView switches to the placeholder. A cached inner adapter is refreshed with this adapter's
     * own album object, not with the argument.
     */
    public void setPhotosAlbum(AlbumPhoto album) {
        for (int i = 0; i < itemsAlbums.size(); i++) {
            if (itemsAlbums.get(i) != null && itemsAlbums.get(i).getId().equals(album.getId())) {
                if (album.getTotalCount() == 0) {
                    notifyDataSetChanged();
                }
                if (mapAdapter.get(i) != null) {
                    mapAdapter.get(i).refresh(itemsAlbums.get(i));
                }
            }
        }

    }

    /**
     * Only albums whose inner adapter is already cached receive the error; rows never displayed
     * are skipped.
     */
    public void setPhotosAlbumError(AlbumPhoto album) {
        for (int i = 0; i < itemsAlbums.size(); i++) {
            if (itemsAlbums.get(i) != null && itemsAlbums.get(i).getId().equals(album.getId())) {
                if (mapAdapter.get(i) != null) {
                    mapAdapter.get(i).addError(album);
                }
            }
        }
    }

    /**
     * Call this before requesting the next page; setList clears the flag again.
     */
    public void setProgress() {
        isLoading = true;
        notifyDataSetChanged();
    }

}
