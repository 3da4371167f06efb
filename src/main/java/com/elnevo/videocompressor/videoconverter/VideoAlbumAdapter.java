/*
 * Binds each gallery video album to a list row showing its bucket name, its item count in
 * parentheses and a thumbnail. getView keeps the row's looked-up views in a ViewHolder stored as
 * the row's tag, so the findViewById lookups run only when a row is first inflated. The thumbnail
 * is loaded by Glide from the album's data path, with the placeholder drawable shown while it
 * loads or when the album has no path.
 */
package com.elnevo.videocompressor.videoconverter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

public class VideoAlbumAdapter extends  CommonAdapter<GalleryVideoAlbum> {

    private Context mContext;
    public VideoAlbumAdapter(Context context) {
        mContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            holder.position = position;
            convertView = inflater.inflate(R.layout.list_item_gallery_album, null);
            holder.albumName=(TextView)convertView.findViewById(R.id.list_gallery_album_tv_albumname);
            holder.albumCount=(TextView)convertView.findViewById(R.id.list_gallery_album_tv_count);
            holder.imgThumb=(ImageView)convertView.findViewById(R.id.list_gallery_album_ib_right_arrow);


        } else {

            // Rows returned here get their holder as tag just before returning, so a recycled row
            // brings back its looked-up views.
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryVideoAlbum galleryAlbum = getItem(position);
        holder.albumName.setText(galleryAlbum.getBucketName());
        // A count of 12 shows as "(12) ", trailing space included.
        String txtCount="("+galleryAlbum.getTotalCount()+")"+" ";
        holder.albumCount.setText(txtCount);

        if(galleryAlbum.getData()!=null)
        {
            Uri url = Uri.fromFile(new File(galleryAlbum.getData()));
            Glide.with(mContext).load(url).centerCrop().placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder)).into(holder.imgThumb);
        }
        else
        {
            holder.imgThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_placeholder));
        }
        convertView.setTag(holder);
        return convertView;
    }
    private class ViewHolder {
        private TextView albumName;

        private TextView albumCount;
        ImageView imgThumb;

        private int position;

    }
}
