/*
 * Shows one chosen video's thumbnail, title, size, duration and resolution, and offers three
 * scaled-down sizes plus a manually entered width and height. onCreateView reads the video at the
 * index given by the host activity from AlbumWiseVideos.videoList, fills the header and the size
 * list, and builds one shared progress dialog. A row click or the manual dialog's OK calls
 * ffmpegJob, which hands the source path, the chosen size and a new MP4 path under the "Video
 * Compressor" folder to FfmpegController on a worker thread. ShellDummy turns the job's output
 * lines into dialog progress and, on exit, reports success or failure. Fields such as save_path,
 * output_files and the progress counters are shared by the UI code and these job callbacks.
 */
package com.elnevo.videocompressor.videoconverter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneFragment extends Fragment implements AdapterView.OnItemClickListener {
		int id=1;
		private NotificationManager mNotifyManager;
		private NotificationCompat.Builder mBuilder;
		ListView percent_listview;
		FfmpegController ffmpeg=null;
		VideoListAdapter videoListAapter;
		public static Activity awv;
		private ArrayList<GalleryVideoAlbum> arrayListAlbums;
		private ListView lvPhotoAlbum;
		/**
		 * Static, so every instance sees the list built by the latest onCreateView: the 75%, 50%
		 * and 25% sizes, then a manual-entry placeholder, in that order.
		 */
		static ArrayList<String> videoList,videoList_resolution;
		ImageView ivVideoThumbnail;
		 /**
		  * save_path is rebuilt from path2, the video title and the ts seconds stamp; the
		  * resolutionNN strings use the form width*height.
		  */
		 String video_in_path,video_name,save_path,path2,ts,resolution75,resolution50,resolution25;
		TextView tvvideoname;
		View view;
		int position;
		TextView dur,size,resolut;
		/**
		 * width, height, bit and vid_dur hold raw metadata strings; width and height are parsed
		 * again wherever a size is derived or checked.
		 */
		String vid_dur,video_path,height,width,res,res2,video_length,file_size,frame_rate,resolution,extension;
		int sampleRate;
		int channelCount;
		int bitRate;
		Toolbar toolbar;
		 String bit;
		ProgressDialog progressDialog;
		EditText saveas;
		Button resolution_manually;
		CheckBox saveas_as;
		EditText saveas_h;
		Boolean res_selection=true;
		/**
		 * Cleared by Run In Background and set again by each ffmpegJob; on success it decides
		 * whether the output is scanned and the video list screen opened.
		 */
		Boolean output_files=true;
		/**
		 * prog_max is the clip length in milliseconds; totSeconds and currentTime are whole
		 * seconds parsed from the job's output lines.
		 */
		int totSeconds,prog_max,prog_min;
		int currentTime;
		/**
		 * Mirrors the keep-ratio checkbox in the manual dialog; while set, typing a width fills in
		 * the matching height.
		 */
		boolean tick=false;
		// The screen's activity, kept so that a job finishing after the user has left still
		// reports and registers its output.
		Activity activity;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {				
			activity = getActivity();
			// Both folders are created before any job can run, because every output path is built
			// from path2.
			File folder_temp = new File(Environment
					.getExternalStorageDirectory() + "/Video Compressor/temp");
			if (!folder_temp.exists()) {
				folder_temp.mkdirs();
			}
			path2 = Environment.getExternalStorageDirectory()+"/Video Compressor";

			createDirIfNotExists(path2);
			// Whole seconds since the epoch, appended to the title so repeated runs get distinct
			// names; video_name has not been read yet here, so this save_path is replaced once a
			// video is found.
			Long tsLong = System.currentTimeMillis()/1000;
			 ts = tsLong.toString();
			save_path=path2+File.separator+video_name+ts+".mp4";
			view = inflater.inflate(R.layout.fragment_one, container, false);
			 resolut=(TextView)view.findViewById(R.id.resolution);
			 dur=(TextView)view.findViewById(R.id.durations);
			 size=(TextView)view.findViewById(R.id.size);
			 ivVideoThumbnail = (ImageView) view.findViewById(R.id.thumbimage);
	         tvvideoname = (TextView)view.findViewById(R.id.title);
	         // The index comes from the hosting TabViews activity; -1 or a missing list leaves the
	         // header and the size list unfilled.
	         position=((TabViews)getActivity()).position;
	         lvPhotoAlbum = (ListView) view.findViewById(R.id.listViewAlbum);
	         arrayListAlbums = new ArrayList<GalleryVideoAlbum>();
		        percent_listview = (ListView) view
						.findViewById(R.id.album_wise_images_gridview);
		        percent_listview.setItemsCanFocus(true);
		        
	         if(position != -1 && AlbumWiseVideos.videoList != null){
                 video_path = AlbumWiseVideos.videoList.get(position).getMoviePath();
                 video_name=AlbumWiseVideos.videoList.get(position).getTitle();                 
                 save_path=path2+File.separator+video_name+ts+".mp4";
                 tvvideoname.setText(video_name);                 
	        // file extension taken from the mime type
	   	     String ext_ar[]=AlbumWiseVideos.videoList.get(position).getMimeType().split("\\/");
	   	     // For a mime type such as "video/mp4" the split gives "video" and "mp4", so extension
	   	     // becomes "mp4".
	   	     extension=ext_ar[ext_ar.length-1];
                 video_in_path=video_path;

	   	     Bitmap thumb=ThumbnailUtils.createVideoThumbnail(video_in_path, MediaStore.Video.Thumbnails.MINI_KIND);
	   	     ivVideoThumbnail.setImageBitmap(thumb);

			   // The retriever gives dimensions, bitrate and duration as strings; the duration is
			   // in milliseconds and also becomes prog_max.
			   MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

			   File file=new File(video_path);
	         metaRetriever.setDataSource(video_in_path);
	         height=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	         width=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
	   	     bit=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
	   	 vid_dur= metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		prog_max = Integer.parseInt(vid_dur);
		long fileSizeInBytes = file.length();
		size.setText(humanReadableByteCount(fileSizeInBytes, false));
	     Log.v("time", vid_dur);
		long time = Long.parseLong(vid_dur);

		// For 125000 ms, ms is 5000, so secs is 5 and min is 2, shown as 02:05; the seconds get a
		// leading zero only when they have one digit.
		long ms = time % 60000;
		long sec_temp = ms/1000;
		String secs=String.valueOf(sec_temp);
		Log.v("seconds", secs);

		String min=String.valueOf((time / 60000));

		if(secs.length()==1){
	   	dur.setText("0"+min+":0"+secs);
		}

		else{

			dur.setText("0"+min+":"+secs);
		}

		Log.v("minutes",min);
		// The catch is needed because release() declares IOException in the API this code builds
		// against.
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

	      //setting the 75% compression of video
		  int h75 = ((Integer.parseInt(height)*3)/4);
		  String string_height75 = String.valueOf(h75);
		  int w75 = ((Integer.parseInt(width)*3)/4);
		  String string_width75 = String.valueOf(w75);
		  resolution75= string_width75+"*"+string_height75;

		  //the 75% compressed resolution ends here

		  //setting the 50% compression of video
		  int h50 = ((Integer.parseInt(height))/2);
		  String string_height50 = String.valueOf(h50);
		  int w50 = ((Integer.parseInt(width))/2);
		  String string_width50 = String.valueOf(w50);
		  resolution50= string_width50+"*"+string_height50;
		  //the 50% compressed resolution ends here


		  //setting the 25% compression of video
		  int h25 = ((Integer.parseInt(height))/4);
		  String string_height25 = String.valueOf(h25);
		  int w25= ((Integer.parseInt(width))/4);
		  String string_width25 = String.valueOf(w25);
		  resolution25= string_width25+"*"+string_height25;

		  //the 25% compressed resolution ends here

	   	     //original resolution setting
			  resolution=width+"*"+height;
	   	     //set the original resolution
	   	     resolut.setText(getResources().getString(R.string.Resolution)+":"+resolution);
				 // This order must match the fixed row labels in getView and the positions handled
				 // in onItemClick.
				 videoList_resolution = new ArrayList<String>();

				 videoList_resolution.add(resolution75);
				 videoList_resolution.add(resolution50);
				 videoList_resolution.add(resolution25);
				 videoList_resolution.add("___*___");
	   		    videoListAapter=new VideoListAdapter(getActivity(),videoList_resolution);
	   		     percent_listview.setAdapter(videoListAapter);
		        percent_listview.setOnItemClickListener(this);
	         }
			
	        
	        //FFmpeg code
			try {
				// If the controller cannot be created the user is told and the activity is
				// finished; the dialog below is still built.
				ffmpeg = new FfmpegController(getActivity());
			
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getResources().getString(R.string.ffmpeg_not_loaded), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			// One dialog serves every job; it ignores back and outside touches, so only its two
			// buttons or the job callbacks close it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.Please_wait_while_progressing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"Run In Background",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Hides the dialog without stopping the job; clearing output_files
							// keeps processComplete from scanning and switching screens.
							progressDialog.dismiss();
							output_files=false;
						}
					});
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stops the process if the controller holds one and deletes the
							// partial file at the current save_path; as the dialog is then hidden,
							// the failure branch of processComplete does not delete or toast
							// again.
							progressDialog.setProgress(0);
							progressDialog.dismiss();
							
							if (ffmpeg.process != null)
								ffmpeg.process.destroy();

							if (new File(save_path).exists()) {

								new File(save_path).delete();

							}
							
						}
					});
	        
			return view;
		}
		/**
		 * The unit comes from an integer log: 1536 bytes with si false gives exp 1, prefix K and
		 * "1.5 KB"; anything under one unit prints as plain bytes.
		 */
		public static String humanReadableByteCount(long bytes, boolean si) {
			int unit = si ? 1000 : 1024;
			if (bytes < unit) return bytes + " B";
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "i" : "");
			return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		/**
		 * Opens the manual size dialog; the hints show the original width and height, and OK
		 * starts a job only when both fields are filled and neither exceeds the original.
		 */
		public void openDialog() {
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.custom_dialog);
			Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.tool_bar);
			toolbar.setTitle(getResources().getString(R.string.enterresolution));
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			 saveas=(EditText)dialog.findViewById(R.id.widthlay);
	         saveas.setInputType(InputType.TYPE_CLASS_NUMBER);
	         saveas.setHint(width);
	         saveas_h= (EditText)dialog.findViewById(R.id.heightlay);
	         saveas_h.setInputType(InputType.TYPE_CLASS_NUMBER);
	         saveas_h.setHint(height);
	        saveas_as = (CheckBox) dialog.findViewById(R.id.checkbox);
			Button dialogButton = (Button) dialog.findViewById(R.id.cancellay);
			Button dialogButton1 = (Button) dialog.findViewById(R.id.dialogButtonOK);
			//create a listener which handles the state changes of the
			// checkBox
			saveas_as.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// remember the state and clear both fields
					tick = isChecked;
					saveas.setText("");
					saveas_h.setText("");
					
				}
			});
			saveas.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start,  int count,int after) {

				}
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// keep the aspect ratio: derive the height from the entered width
					if (tick==true) {
						// Scales through a whole percent: for 1280x720 a width of 640 gives X 50
						// and height 360, while 1000 gives X 78 and height 561 rather than 562; an
						// empty width counts as 0 and sets the height to 0.
						String srt = saveas.getEditableText().toString();
						if (srt.equalsIgnoreCase("")) {
							int wi = 0;
							int o_wid = Integer.parseInt(width);
							int o_hei = Integer.parseInt(height);
							int x = (wi * 100);
							int X = (x / o_wid);
							int y = (o_hei * X);
							int Y = (y / 100);
							String stringY = String.valueOf(Y);
							saveas_h.setText(stringY);
						} else {
							int wi = Integer.parseInt(srt);
							int o_wid = Integer.parseInt(width);
							int o_hei = Integer.parseInt(height);
							int x = (wi * 100);
							int X = (x / o_wid);
							int y = (o_hei * X);
							int Y = (y / 100);
							String stringY = String.valueOf(Y);
							saveas_h.setText(stringY );
						}
					}
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			dialogButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String srt=saveas.getEditableText().toString();
					 String srt1=saveas_h.getEditableText().toString();


					if (saveas_as.isSelected()==false) {

						if (!srt.equalsIgnoreCase("") && !srt1.equalsIgnoreCase("")) {
							int wt = Integer.parseInt(srt);
							int ht = Integer.parseInt(srt1);
							int wo =Integer.parseInt(width);
							int ho =Integer.parseInt(height);
							// A size equal to the original is accepted; only a larger width or
							// height is refused.
							if (wt > wo || ht > ho) {
								Toast.makeText(getActivity(), getResources().getString(R.string.Please_enter_the_Smaller_resolution), Toast.LENGTH_SHORT).show();
							} else {
								// res2 keeps the typed text, so 640 and 360 become "640*360", the
								// same form as the preset sizes.
								res2 = srt + "*" + srt1;
								res_selection = false;
								progressDialog.show();
								ffmpegJob(res2);


							}

						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.Please_enter_the_Height_and_Width), Toast.LENGTH_SHORT).show();
						}
					}
					else {
						if (!srt.equalsIgnoreCase("") && !srt1.equalsIgnoreCase("")) {
							int wt = Integer.parseInt(srt);
							int ht = Integer.parseInt(srt1);
							int wo =Integer.parseInt(width);
							int ho =Integer.parseInt(height);
							if (wt > wo || ht > ho) {
								Toast.makeText(getActivity(), getResources().getString(R.string.Please_enter_the_Smaller_resolution), Toast.LENGTH_SHORT).show();
							} else {
								res2 = srt + "*" + srt1;
								res_selection = false;
								progressDialog.show();
								ffmpegJob(res2);

							}

						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.Please_enter_the_Height_and_Width), Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			});
			// Only closes the dialog; nothing has been started from it yet.
			dialogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						dialog.dismiss();
				
				}
			});
			dialog.show();
		}

		
		/**
		 * Builds and shows an alert whose Yes and No buttons both just cancel it, so no input
		 * reaches the fragment.
		 */
		private void dialogue_resolution(){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setMessage("Write your message here.");

			 // Use an EditText view to get user input.
			EditText input = new EditText(getActivity());
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.MATCH_PARENT,
	                    LinearLayout.LayoutParams.MATCH_PARENT);
			 input.setLayoutParams(lp);
	        builder1.setView(input);
	        EditText input1 = new EditText(getActivity());
	        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
	        input.setLayoutParams(lp1);
	builder1.setView(input1);
			builder1.setCancelable(true);
			builder1.setPositiveButton(
			    "Yes",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    });
			builder1.setNegativeButton(
			    "No",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    });

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		/**
		 * Creates the folder and any missing parents when absent; the result is true on every
		 * path.
		 */
		static public boolean createDirIfNotExists(String path) {
		    boolean ret = true;

		    File file = new File(path);
		    if (!file.exists()) {
		    	file.mkdirs();
		    }
		    return ret;
		}
		/**
		 * Supplies the four size rows; the row text comes from the fragment's resolution fields,
		 * while the list only sets the row count and getItem values.
		 */
		public class VideoListAdapter extends BaseAdapter {
			  
			  private final Context context;
			  private final ArrayList<String> videoList;
			  RelativeLayout rl;

			  public VideoListAdapter(Context context,ArrayList<String> videoList) {
					this.context = context;
					this.videoList = videoList;
				}

				@Override
				public int getCount() {
					return videoList.size();
				}

				@Override
				public Object getItem(int position) {
					return videoList.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
			  

				@SuppressWarnings("deprecation")
				@Override
			        public View getView(final int position, View convertView,
			        		final ViewGroup parent) {
					final ViewHolder viewHolder;
					// A view is inflated only when none is passed in for reuse; its child views
					// are kept in the tag so recycled rows skip the lookups.
					if (convertView == null) {
						viewHolder = new ViewHolder();
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.compress_list_item,
								null);
						// text view label
						viewHolder.percentage = (TextView) convertView
								.findViewById(R.id.title);
						viewHolder.resolution = (TextView) convertView
								.findViewById(R.id.durations);
						viewHolder.size = (TextView) convertView
								.findViewById(R.id.size);

					   		viewHolder.relativeLayout = (RelativeLayout) convertView
					                .findViewById(R.id.ll1);

						convertView.setTag(viewHolder);
					}

					else {
						viewHolder = (ViewHolder) convertView.getTag();
					 }
					// Positions 0 to 3 map to 75%, 50%, 25% and manual entry, matching the order
					// of videoList_resolution.
					if (position == 0) {
						viewHolder.percentage.setText("75% ");
						viewHolder.resolution.setText(resolution75);
					}

					if (position == 1) {
						viewHolder.percentage.setText("50% ");
						viewHolder.resolution.setText(resolution50);
					}
					if (position == 2) {
						viewHolder.percentage.setText("25% ");
						viewHolder.resolution.setText(resolution25);
					}
					if (position == 3) {
						viewHolder.percentage.setText(getResources().getString(R.string.Enter_Manually)+" ");
						viewHolder.resolution.setText("___*___");
					}

					return convertView;
				 }

			  class ViewHolder {
					RelativeLayout relativeLayout;
			        TextView resolution;
					TextView size;
				  int id;
					TextView percentage;
					
			    }

			}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is shown before each job starts so progress has somewhere to appear; row
			// 3 starts nothing until the manual dialog's OK.
			if(position==0){
				progressDialog.show();
				ffmpegJob(resolution75);
			}
			else if(position==1){
				progressDialog.show();
				ffmpegJob(resolution50);
			}
			else if(position==2){
				progressDialog.show();
				ffmpegJob(resolution25);
			}
			else if(position==3){
				openDialog();
				
			}
			
		}
		/**
		 * The job runs off the main thread. prepare() gives the worker its own message queue,
		 * which is quit once the job has ended, so loop() returns and the thread ends. Each job
		 * writes to a name stamped with its own start time and opens the output list unless it
		 * is sent to the background.
		 */
		private void ffmpegJob(final String resol){
			// A fresh stamp per job keeps a second run from overwriting the first, and resetting
			// output_files undoes an earlier Run In Background.
			ts=String.valueOf(System.currentTimeMillis()/1000);
			save_path=path2+File.separator+video_name+ts+".mp4";
			output_files=true;
			Thread audThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
				ShellDummy shell = new ShellDummy();
				// The controller is called on this worker thread with the source file, the
				// width*height string and this job's output file.
				ffmpeg.audioVideoMixerOperationMuteVideo(new File(video_in_path), resol,
						new File(save_path), shell);					

					Looper.myLooper().quit();
					Looper.loop();


				}
			});

			audThread.start();
		}
		/**
		 * Each output line is checked for a Duration: stamp and a time= stamp, and either may
		 * update its field. Progress is pushed only once totSeconds is non-zero, after a Duration
		 * line has been read. The maximum is (prog_max - prog_min)/1000, so a 125000 ms clip with
		 * prog_min 0 gives 125, and the seconds from time= become the progress.
		 */
		private void getAudioJobProgress(String shellLine) {

			
			Pattern totalTimePattern = Pattern
					.compile("Duration: (..):(..):(..)\\.(..)");// Duration
															// pattern
			Matcher totalTimeMatcher = totalTimePattern.matcher(shellLine);
			if (totalTimeMatcher.find()) {

				totSeconds = getTotSeconds(totalTimeMatcher);

			}

			Pattern currentTimePattern = Pattern
					.compile("time=(..):(..):(..)\\.(..)"); // time
																			// pattern
			final Matcher currentTimeMatcher = currentTimePattern
					.matcher(shellLine);
			if (currentTimeMatcher.find()) {

				currentTime = getTotSeconds(currentTimeMatcher);

			}

			if (totSeconds != 0) {

// Posted to the UI thread because the dialog is a view and this method may run on the thread that
// delivers the job's output.
activity.runOnUiThread(new Runnable() {
	@Override
	public void run() {
		int timess=(prog_max-prog_min)/1000;
		progressDialog.setMax(timess);
        progressDialog.setProgress(currentTime);
	}
});

			}
		}
		/**
		 * Groups are hours, minutes, seconds and hundredths: 01:02:03.75 gives 3600+120+3 = 3723,
		 * plus 1 because 75 is over 50, so 3724; a fraction of exactly 50 is not rounded up.
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private int getTotSeconds(Matcher timeMatcher) {

			int h = Integer.parseInt(timeMatcher.group(1));
			int m = Integer.parseInt(timeMatcher.group(2));
			int s = Integer.parseInt(timeMatcher.group(3));
			int f = Integer.parseInt(timeMatcher.group(4));

			long hToSec = TimeUnit.HOURS.toSeconds(h);
			long mToSec = TimeUnit.MINUTES.toSeconds(m);
			int tot = (int) (hToSec + mToSec + s);
			if (f > 50)
				tot += 1;

			return tot;

		}
		/**
		 * A new instance is made for each job; it sends each output line to the progress parser
		 * and handles the job's end.
		 */
		private class ShellDummy implements ShellCallbacks.ShellCallback {
			// The output of this job, which a later job on the same screen does not change.
			private final String save_path = OneFragment.this.save_path;

			@Override
			public void shellOut(String shellLine) {
				getAudioJobProgress(shellLine);

			}

			@Override
			public void processComplete(int exitValue) {

				// Exit value 0 reports success. Any other exit while the dialog shows (not after
				// Cancel or Run In Background) closes it, deletes the partial output and says so.
				if (exitValue == 0) {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						   	Toast.makeText(activity, activity.getResources().getString(R.string.Compression_complet), Toast.LENGTH_SHORT).show();
						}
					});
					
					if (OneFragment.this != null) {

						progressDialog.dismiss();
						
						// The two checks never both hold: above JELLY_BEAN_MR2 only the new file
						// is announced, and below KITKAT the whole external storage is announced
						// as mounted.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
							activity.sendBroadcast(
									new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.fromFile(new File(save_path))));
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							activity.sendBroadcast(
									new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											Uri.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
						}
						// Skipped after Run In Background; otherwise, once the scan finishes, the
						// earlier picker screens are finished and the video list screen replaces
						// this one.
						if(output_files) {
							MediaScannerConnection.scanFile(activity.getApplicationContext(),
									new String[]{save_path.toString()}, new String[]{"video/mp4"},
									new MediaScannerConnection.OnScanCompletedListener() {

										@Override
										public void onScanCompleted(String path, Uri uri) {
											Video_Folder.videofolder.finish();
											AlbumWiseVideos.awv.finish();
											Intent i = new Intent(activity, MyVideoList.class);
											activity.startActivity(i);

											activity.finish();
										}
									});
						}
					}
				} else if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					new File(save_path).delete();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, activity.getResources().getString(R.string.Compression_failed), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		
			
			@Override
			public void processNotStartedCheck(boolean started) {
				// When the process never started, the dialog is closed so the user is not left
				// waiting; the posted runnable does nothing.
				if (!started){
					if(OneFragment.this != null){
						activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
						});
						progressDialog.dismiss();
					}
				
				}
			}
			
		}

		/**
		 * Uses 1024-based groups and up to one decimal: 2048 bytes gives group 1 and "2 KB"; zero
		 * or negative sizes give "0".
		 */
		public static String readableFileSize(long size) {
			if(size <= 0) return "0";
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
			return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}

}
