package com.rendatra.video.downloader.WhatsappStatusSaver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendatra.video.downloader.R;
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer;

import de.mateware.snacky.Snacky;

import java.io.File;
import java.util.ArrayList;

public class Whats_saved_Adapter extends RecyclerView.Adapter<Whats_saved_Adapter.FileHolder> {
    /**
     * activity is used for Glide, sharing and the image viewer; context is used for inflating, for
     * dialogs and for starting the player.
     */
    public Activity activity;
    public Context context;
    /**
     * The list is held by reference, so removals made here also change the caller's list.
     */
    public ArrayList<File> files;

    public Whats_saved_Adapter(ArrayList<File> files, Activity activity, Context context) {
        this.files = files;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Inflates the image-dialog layout with no parent and shows the drawable in a new AlertDialog;
     * each call builds a separate dialog.
     */
    public void show_dialog(Drawable drawable){
        View v= LayoutInflater.from(context).inflate(R.layout.dilaog_open_image, null, false);
        androidx.appcompat.app.AlertDialog show_image_dialog=new androidx.appcompat.app.AlertDialog.Builder(context).create();
        show_image_dialog.setView(v);
        ImageView imageshow=v.findViewById(R.id.image_show);
        imageshow.setImageDrawable(drawable);
        show_image_dialog.show();
    }

    /**
     * Holds every view of one row; both cards exist in each row, and onBindViewHolder shows one of
     * them and hides the other.
     */
    public class FileHolder extends RecyclerView.ViewHolder {
        public ImageView imageMedia;
        public VideoView videoView;
        public CardView imageCard;
        public CardView videoCard;
        public ImageView videoDownloadButton;
        public ImageView imageDownloadButton;
        public ImageView imageShareButton;
        public ImageView videoShareButton;
        public ImageView playButton;
        public ImageView thumbnail;

        public FileHolder(@NonNull View itemView) {
            super(itemView);
            imageMedia = itemView.findViewById(R.id.imageViewMedia);
            videoView = itemView.findViewById(R.id.videoView);
            imageCard = itemView.findViewById(R.id.cardViewImage);
            videoCard = itemView.findViewById(R.id.videoCardView);
            videoDownloadButton = itemView.findViewById(R.id.videoDownloadButton);
            imageDownloadButton = itemView.findViewById(R.id.buttonDownloadimage);
            playButton = itemView.findViewById(R.id.play);
            videoShareButton = itemView.findViewById(R.id.videoshareButton);
            imageShareButton=itemView.findViewById(R.id.buttonshareimage);
            thumbnail = itemView.findViewById(R.id.whats_thumb);


        }

    }

    @Override
    public void onBindViewHolder(@NonNull final FileHolder holder, final int position) {
        Log.d("MYVIDOSSS", "onBindViewHolder: " + files.size());



        final File file = files.get(position);

        final String name = file.getName();
        // The suffix check is case-sensitive, so a name ending in .MP4 takes the image branch.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            // Both visibilities are set on every bind because recycled rows may have shown the
            // other kind of file before.
            holder.imageCard.setVisibility(View.GONE);
            holder.videoCard.setVisibility(View.VISIBLE);
            final String path = file.getAbsolutePath();
            final Uri videoUri = Uri.fromFile(file);

            // Glide decodes a still frame from the video file as its thumbnail.
            Glide
                    .with(activity)
                    .asBitmap()
                    .load(file)
                    .into(holder.thumbnail);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The VideoView gets the URI, but playback is handed to the player activity,
                    // which receives the absolute path in the id_value extra.
                    holder.videoView.setVideoURI(videoUri);
                    if (path != null) {
                        Intent intent = new Intent(context, FacebookPlayer.class);
                        intent.putExtra("id_value", path);
                        context.startActivity(intent);
                    }
                }
            });
            holder.videoShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    try {
                        // The stream extra is the file's file:// URI.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        // Failures while starting the chooser are only printed, and the user sees
                        // nothing.
                        activity.startActivity(Intent.createChooser(share, "Share"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            holder.videoDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the positive button of this dialog is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.confirm));
                    builder.setPositiveButton(context.getResources().getString(R.string.ye),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    File folder = Golbal_Variable.wapath;
                                    // The target is rebuilt as wapath plus the bound file's name
                                    // rather than taken from the bound File, so the delete acts on
                                    // the file of that name in that folder.
                                    File file = new File(folder, name);
                                    // The list and the adapter change only when delete returns
                                    // true; a failed delete leaves the row in place with no
                                    // message.
                                    if (file.delete()) {
                                        files.remove(position);
                                        notifyItemRemoved(position);
                                        // For example, deleting row 2 of 5 leaves 4 entries and
                                        // moves later rows up by one; notifyDataSetChanged then
                                        // rebinds every row, so each listener captures its new
                                        // position.
                                        notifyDataSetChanged();
                                        Snacky.builder().setActivty(activity)
                                                .setText("Deleted Successfully").success().show();
                                    }

                                }
                            });

                    // The negative button only closes the dialog.
                    builder.setNegativeButton(context.getResources().getString(R.string.n),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            });

        } else {
            holder.imageCard.setVisibility(View.VISIBLE);
            holder.videoCard.setVisibility(View.GONE);
            //this method directly sets image to imageview
            Glide
                    .with(activity)
                    .asBitmap()
                    .load(file)
                    .into(holder.imageMedia);



            final Uri imageUri = Uri.fromFile(file);
            holder.imageShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                        activity.startActivity(Intent.createChooser(share, "Share"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            holder.imageDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Same confirm-and-delete flow as the video row, with a different message
                    // string and a literal "No" label.
                    builder.setMessage(context.getResources().getString(R.string.confrim_video));
                    builder.setPositiveButton(context.getResources().getString(R.string.ye),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File folder = Golbal_Variable.wapath;
                                    File file = new File(folder, name);
                                    if (file.delete()) {
                                        files.remove(position);
                                        notifyItemRemoved(position);
                                        notifyDataSetChanged();
                                        Snacky.builder().setActivty(activity)
                                                .setText("Deleted Successfully").success().show();
                                    }

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            holder.imageMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The viewer receives the File itself as a Serializable extra, with ctx set to
                    // download.
                    Intent intent = new Intent(activity, ImageViewer.class);
                    intent.putExtra("file", file);
                    intent.putExtra("ctx","download");
                    activity.startActivity(intent);

                }
            });


        }
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_saved_adapter, parent, false);
        return new FileHolder(view);
    }


}
