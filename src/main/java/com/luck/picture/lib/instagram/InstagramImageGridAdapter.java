/*
 * Backs a RecyclerView grid of local media, with an optional camera tile at adapter position 0,
 * and binds each cell's thumbnail, badges, selection tint and upload progress. The selection is
 * not held here but in the shared list SelectedSingleTon.getInstance().selectImages.
 * changeCheckboxState checks type, count, size and duration limits before adding or removing an
 * entry, and subSelectPosition then renumbers the entries and refreshes their rows. Binding writes
 * each item's adapter position into its LocalMedia, which upload updates and renumbering later use
 * to find its row. When that stored position no longer points at the same item, FetchLocalMedia or
 * MultiMediaSelectedStatus search the images by id or path on a cached thread pool and refresh the
 * row they find.
 */
package com.luck.picture.lib.instagram;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PreviewUtils;
import com.luck.picture.lib.R;
import com.luck.picture.lib.SelectedSingleTon;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.view.ProgressCircle;
import com.zenmerex.router.album.LocalMedia;

import app.util.ResourceUtils;
import app.base.util.task.DelayedTasks;
import app.util.FileUtils;
import app.toast.ToastUtils;
import app.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Whenever showCamera is true, adapter positions run one ahead of indices into images. Every place
 * that turns an adapter position into a data index subtracts one in that case, and getItemCount
 * adds one.
 */
public class InstagramImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String Tag = "InstagramImageGridAdapter";

    /**
     * A schedule value that marks a failed upload. Binding hides both the progress circle and the
     * uploaded badge for it, and bindUpdateMultiMedia ends the uploading state for it just as it
     * does for 100.
     */
    public static final float UPLOAD_ERROR = -1;

    /**
     * This class only ever sets it to true, inside singleRadioMediaImage just before that method
     * picks which row to refresh. With it true, that pick is media.position unchanged when
     * config.isCamera is false.
     */
    public boolean isGo;
    /**
     * 是否有相机
     */
    public boolean showCamera;
    /**
     * Data for the media cells. The index is the adapter position minus one while showCamera is
     * true.
     */
    public List<LocalMedia> images = new ArrayList<>();
    public OnPhotoSelectChangedListener imageSelectChangedListener;
    public Context context;
    public PictureSelectionConfig config;
    /**
     * The adapter position that gets the mask overlay. Clicking that cell toggles selection
     * instead of opening a preview. The default NO_POSITION (-1) matches no row.
     */
    public int mPreviewPosition = RecyclerView.NO_POSITION;


    /**
     * showCamera starts from config.isCamera but can later change through setShowCamera.
     * singleRadioMediaImage still reads config.isCamera directly.
     */
    public InstagramImageGridAdapter(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.showCamera = config.isCamera;
    }

    /**
     * 判断当前的类型是相机还是图片列表
     */
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the camera tile and only occurs at position 0 with showCamera set. Every other
        // position is a media cell of type 2.
        return showCamera && position == 0 ? 1 : 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.picture_item_camera, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.instagram_image_grid_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        handleBindViewHolder(holder, position);
    }

    private void handleBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ((HeaderViewHolder) holder).headerView.setOnClickListener(v -> {
                if (imageSelectChangedListener != null) {
                    imageSelectChangedListener.onTakePhoto();
                }
            });
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            if (config.style != null && config.style.pictureCheckedStyle != 0) {
                viewHolder.tvCheck.setBackgroundResource(config.style.pictureCheckedStyle);
            }
            // Example: with showCamera true, adapter position 3 reads images[2]. Only media cells
            // reach here, so position is at least 1 in that case.
            final LocalMedia image = images.get(showCamera ? position - 1 : position); //showCamera 点击头部的时候 数据量减1
            // The stored adapter position is read later by notifyCheckChanged, subSelectPosition,
            // bindUpdateMultiMedia, FetchLocalMedia and singleRadioMediaImage to refresh this row.
            image.position = viewHolder.getAdapterPosition();
            final String path = image.getPath();
            final String mimeType = image.getMimeType();
            // In numbered mode the label starts blank and takes the number of a matching selected
            // entry, if there is one.
            if (config.checkNumMode) {
                //订单号模式
                notifyCheckChanged(viewHolder, image);
            }
            // The check view's selected state set here is what the click handlers later read as
            // "already checked". In single direct return mode every cell gets the light tint
            // instead.
            if (!config.isSingleDirectReturn) {
                selectImage(viewHolder, isSelected(image));
            } else {
                viewHolder.ivPicture.setColorFilter(ContextCompat.getColor(context, R.color.picture_color_20), PorterDuff.Mode.SRC_ATOP);
            }

            // DisOrZoomAnimatorListener puts true in this tag while a zoom runs.
            // changeCheckboxState calls notifyItemChanged right after it starts a zoom, so without
            // this check the rebind would snap the scale to its final value mid-animation.
            boolean isAnimating = viewHolder.ivPicture.getTag() instanceof Boolean ? (boolean) viewHolder.ivPicture.getTag() : false;
            //设置非单选直接返回时
            if (!config.isSingleDirectReturn) {
                if (!isAnimating) {
                    if (isSelected(image)) {
                        // 1.12 is the same scale zoom animates to. changeCheckboxState compares
                        // the scale for exact equality with 1.12f and 1.0f to decide whether to
                        // animate, so these constants must match the animators.
                        if (viewHolder.ivPicture.getScaleX() != 1.12f) {
                            viewHolder.ivPicture.setScaleX(1.12f);
                            viewHolder.ivPicture.setScaleY(1.12f);
                        }
                    } else {
                        if (viewHolder.ivPicture.getScaleX() != 1.0f) {
                            viewHolder.ivPicture.setScaleX(1.0f);
                            viewHolder.ivPicture.setScaleY(1.0f);
                        }
                    }
                }
            } else {
                // Cells in single direct return mode are never shown enlarged.
                if (viewHolder.ivPicture.getScaleX() != 1.0f) {
                    viewHolder.ivPicture.setScaleX(1.0f);
                    viewHolder.ivPicture.setScaleY(1.0f);
                }
            }

            boolean isGif = PictureMimeType.isGif(mimeType);
            //设置非单选直接返回时
            viewHolder.tvCheck.setVisibility(!config.isSingleDirectReturn ? View.VISIBLE : View.GONE);
            viewHolder.btnCheck.setVisibility(!config.isSingleDirectReturn ? View.VISIBLE : View.GONE);
            viewHolder.mRlCheck.setVisibility(!config.isSingleDirectReturn ? View.VISIBLE : View.GONE);
            viewHolder.tvIsGif.setVisibility(isGif ? View.VISIBLE : View.GONE);
            // The long-image badge applies only to images. Other types hide it, so a recycled cell
            // does not keep the badge.
            if (PictureMimeType.isHasImage(image.getMimeType())) {
                viewHolder.tvLongChart.setVisibility(MediaUtils.isLongImg(image) ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.tvLongChart.setVisibility(View.GONE);
            }
            boolean isHasVideo = PictureMimeType.isHasVideo(mimeType);
            boolean isHasAudio = PictureMimeType.isHasAudio(mimeType);
            // Video and audio show a duration formatted from getDuration. The label is hidden
            // otherwise, so recycled cells lose it.
            if (isHasVideo || isHasAudio) {
                viewHolder.tvDuration.setVisibility(View.VISIBLE);
                viewHolder.tvDuration.setText(DateUtils.formatDurationTime(image.getDuration()));
            } else {
                viewHolder.tvDuration.setVisibility(View.GONE);
            }
            // In audio choose mode the cell shows a placeholder drawable and loads nothing through
            // the image engine.
            if (config.chooseMode == PictureMimeType.ofAudio()) {
                viewHolder.ivPicture.setImageResource(R.drawable.picture_audio_placeholder);
            } else {
                if (PictureSelectionConfig.imageEngine != null) {

                    // Builds a content uri from the media id, taking the images collection for
                    // images, the video collection for video, and the generic external files
                    // collection for anything else.
                    Uri uri = ContentUris.withAppendedId(PictureMimeType.isHasImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                            PictureMimeType.isHasVideo(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external"), image.getId());
                    if (uri != null) {
                        DebugLog.log("handleBindViewHolder--Uri-" + uri.toString());
                        PictureSelectionConfig.imageEngine.loadGridImage(mimeType, context, uri, viewHolder.ivPicture);
                    } else {
                        DebugLog.log("handleBindViewHolder--path-" + path);
                        PictureSelectionConfig.imageEngine.loadGridImage(mimeType, context, path, viewHolder.ivPicture);
                    }
                }
            }
            // Compared with the adapter position, not the data index, to match what
            // setPreviewPosition accepts.
            if (mPreviewPosition == position) {
                viewHolder.maskView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.maskView.setVisibility(View.GONE);
            }
            // The check area gets a click listener that toggles selection through handleItemClick
            // only when at least one preview flag is on.
            if (config.enablePreview || config.enPreviewVideo || config.enablePreviewAudio) {
                viewHolder.mRlCheck.setOnClickListener(v -> handleItemClick(path, mimeType, image, viewHolder, position, v));
            }
            // A tap on the cell first confirms the file still exists. It then previews or toggles
            // depending on the mode, the preview position and the current check state.
            viewHolder.contentView.setOnClickListener(v -> {
                String newPath = path;
                if (SdkVersionUtils.checkedAndroid_Q()) {
                    // On Android Q and above the stored path is parsed as a uri and resolved to a
                    // file path before the existence check.
                    newPath = PictureFileUtils.getPath(context, Uri.parse(newPath));
                }
                // 如果资源不存在了，则反馈不刷新了
                if (!TextUtils.isEmpty(newPath) && !FileUtils.isFileCached(newPath)) {
                    ToastUtils.showToast(PictureMimeType.s(context, mimeType));
                    return;
                }

                // The data index for listener callbacks. A result of -1 would mean position 0 with
                // the camera shown, which has no data item, so the click is dropped.
                int manualPosition=showCamera?position-1:position;
                if (manualPosition==-1) {
                    return;
                }
                if (SdkVersionUtils.checkedAndroid_Q()) {
                    image.setRealPath(newPath);
                }
                // Width and height orientation are refreshed asynchronously before preview or
                // selection uses the item.
                MediaUtils.setOrientationAsynchronous(context, image, config.isAndroidQChangeWH,
                        config.isAndroidQChangeVideoWH, null);
                // A tap on the cell marked as the preview position skips the preview and falls
                // through to the toggle branch.
                boolean isEnterSetting = mPreviewPosition == position;

                // Images are previewable only with enablePreview. Video and audio are also
                // previewable in selection mode 1, even when their own preview flag is off.
                boolean isHasImage = PictureMimeType.isHasImage(mimeType) && config.enablePreview;
                boolean isHasVideo1 = PictureMimeType.isHasVideo(mimeType)
                        && (config.enPreviewVideo || config.selectionMode == 1);
                boolean isHasAudio1 = PictureMimeType.isHasAudio(mimeType)
                        && (config.enablePreviewAudio || config.selectionMode == 1);

                boolean isPreview = isHasImage || isHasVideo1 || isHasAudio1;
                boolean isChecked = viewHolder.tvCheck.isSelected();
                if (!isEnterSetting && isPreview) {
                    if (PictureMimeType.isHasVideo(image.getMimeType())) {
                        // Durations and limits are in milliseconds, and the toast shows seconds.
                        // Example: videoMinSecond 3000 with a 2000 ms video shows 3 and stops the
                        // click.
                        if (config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                            return;
                        }
                        if (config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                            return;
                        }
                    }
                    // In multi mode (2) a tap on an unchecked previewable cell selects it, and
                    // only a checked cell opens the preview. In other modes the tap always opens
                    // the preview.
                    if (config.selectionMode == 2) {
                        if (isChecked) {
                            if (imageSelectChangedListener != null) {
                                imageSelectChangedListener.onPictureClick(image, manualPosition);
                            }
                        } else {
                            if (config.selectionMode == 2) {
                                changeCheckboxState(viewHolder, image, manualPosition);
                            }
                        }
                    } else {
                        if (imageSelectChangedListener != null) {
                            imageSelectChangedListener.onPictureClick(image, manualPosition);
                        }
                    }
                } else {
                    // Cells that cannot be previewed, or that are marked as the preview position,
                    // only toggle, and only in multi mode.
                    if (config.selectionMode == 2) {
                        changeCheckboxState(viewHolder, image, manualPosition);
                    }
                }
                // Runs after any tap that got past the existence, position and duration checks,
                // whether that tap previewed, toggled or did neither.
                if (imageSelectChangedListener != null) {
                    imageSelectChangedListener.onMediaClick(image, manualPosition);
                }
            });


            // While uploading, only the progress circle shows. Afterwards the uploaded badge shows
            // only for a schedule of exactly 100, so UPLOAD_ERROR and partial values hide both.
            if (image.isUploading()) {
                viewHolder.mProgressCircle.setVisibility(View.VISIBLE);
                // The float schedule is truncated, so 42.7 shows as 42.
                viewHolder.mProgressCircle.setProgress((int) image.getUploadSchedule());
                viewHolder.uploaded.setVisibility(View.GONE);
            } else {
                viewHolder.mProgressCircle.setVisibility(View.GONE);
                if (image.getUploadSchedule() == UPLOAD_ERROR) {
                    viewHolder.uploaded.setVisibility(View.GONE);
                } else if (image.getUploadSchedule() == 100) {
                    viewHolder.uploaded.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.uploaded.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Queues the id/path search on PictureThreadUtils' cached pool. FetchLocalMedia.onSuccess
     * applies the upload state to whatever it found.
     */
    private void handleFetchLocalMultiMedia(LocalMedia localMedia, float schedule) {
        PictureThreadUtils.executeByCached(new FetchLocalMedia(this, localMedia, schedule));
    }

    /**
     * Queues the search that copies index into the matching item's number and refreshes that
     * item's row.
     */
    private void handleMultiMediaSelectedStatus(LocalMedia mLocalMedia, int index) {
        PictureThreadUtils.executeByCached(new MultiMediaSelectedStatus(this, mLocalMedia, index));
    }


    /**
     * Scans the entire selection and matches by path or id, skipping entries that have a media
     * url. A match copies its number into the label and writes this row's position back into the
     * selected entry, so subSelectPosition can refresh the row later.
     */
    private void notifyCheckChanged(ViewHolder viewHolder, LocalMedia imageBean) {
        // 刷新图片列表中图片状态
        DebugLog.log(imageBean);
        viewHolder.tvCheck.setText("");
        int resultSize = SelectedSingleTon.getInstance().selectImages.size();
        for (int i = 0; i < resultSize; i++) {
            LocalMedia media = SelectedSingleTon.getInstance().selectImages.get(i);

            if (TextUtils.isEmpty(media.getMediaUrl())) {
                if (media.getPath().equals(imageBean.getPath()) || media.getId() == imageBean.getId()) {
                    DebugLog.log(imageBean);
                    imageBean.setNum(media.getNum());
                    media.position = imageBean.position;
                    viewHolder.tvCheck.setText(String.valueOf(imageBean.getNum()));
                }
            }
        }
    }

    /**
     * Rejects clicks within 400 ms of the last accepted click. lastClickTime only moves on an
     * accepted click, and it is shared by every cell. Example: accepted at 1000, rejected at 1300,
     * accepted at 1450.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 400) {
            ToastUtils.showToastCatching("您点击的速度太快哦~");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Starts at 0, so the first click always passes.
     */
    public long lastClickTime;

    /**
     * Handles the check area: the same debounce, Android Q path resolution and existence check as
     * the cell tap, then a direct toggle with no preview.
     */
    public void handleItemClick(final String path, final String mimeType, final LocalMedia image, final ViewHolder viewHolder, final int position,
                                View v) {
        if (isFastDoubleClick()) {
            return;
        }
        String newPath = path;
        if (SdkVersionUtils.checkedAndroid_Q()) {
            newPath = PictureFileUtils.getPath(context, Uri.parse(newPath));
        }
        // 如果资源不存在了，则反馈不刷新了
        if (!TextUtils.isEmpty(newPath) && !FileUtils.isFileCached(newPath)) {
            ToastUtils.showToast(PictureMimeType.s(context, mimeType));
            return;
        }
        if (SdkVersionUtils.checkedAndroid_Q()) {
            image.setRealPath(newPath);
        }
        MediaUtils.setOrientationAsynchronous(context, image, config.isAndroidQChangeWH,
                config.isAndroidQChangeVideoWH, null);
        changeCheckboxState(viewHolder, image, showCamera?position-1:position);
    }

    /**
     * 更新图片列表选中效果
     */
    public void selectImage(ViewHolder contentHolder, boolean isSelected) {
        contentHolder.tvCheck.setSelected(isSelected);
        if (isSelected) {
            contentHolder.ivPicture.setColorFilter(ContextCompat.getColor(context, R.color.picture_color_80), PorterDuff.Mode.SRC_ATOP);
        } else {
            contentHolder.ivPicture.setColorFilter(ContextCompat.getColor(context, R.color.picture_color_20), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @SuppressLint("StringFormatMatches")
    private synchronized void changeCheckboxState(final ViewHolder contentHolder, LocalMedia image, int position) {
        if (image == null) {
            DebugLog.log("-----changeCheckboxState----image----null");
            return;
        }
        // These size checks run before isChecked is read, so they apply to unchecking as well as
        // checking.
        if (PictureMimeType.isHasVideo(image.getMimeType()) && image.getSize() > config.maxVideoSize) {
            // Bytes become whole megabytes by integer division, so a limit of 52428800 shows as
            // 50.
            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.res_ram_single_max_size, config.maxVideoSize / (1024 * 1024)));
            return;
        }
        if (PictureMimeType.isHasImage(image.getMimeType()) && image.getSize() > config.maxImageSize) {
            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.res_ram_single_max_size, config.maxImageSize / (1024 * 1024)));
            return;
        }
        boolean isChecked = contentHolder.tvCheck.isSelected();
        int resultSize = SelectedSingleTon.getInstance().selectImages.size();

        // The first selected entry fixes the media type for the type-matching modes below. It is
        // empty when nothing is selected, which skips the type check.
        String mimeType = resultSize > 0 ? SelectedSingleTon.getInstance().selectImages.get(0).getMimeType() : "";
        int size = 0;
        int size2 = 0;
        // size2 counts selected videos and size counts every other entry.
        for (int i = 0; i < resultSize; i++) {
            if (PictureMimeType.isHasVideo(SelectedSingleTon.getInstance().selectImages.get(i).getMimeType())) {
                size2++;
            } else {
                size++;
            }
        }
        // Mixed mode caps videos by maxVideoSelectNum (ignored when 0) and all entries together by
        // maxSelectNum. Example: maxSelectNum 9 with 2 videos and 7 images selected blocks any new
        // pick.
        if (config.isWithVideoImage) {
            if (PictureMimeType.isHasVideo(image.getMimeType())) {
                if (config.maxVideoSelectNum > 0 && size2 >= config.maxVideoSelectNum && !isChecked) {
                    // 如果选中的数量 >= 最大可选择视频数
                    ToastUtils.showToastCatching(StringUtils.getMsg(context, image.getMimeType(), config.maxVideoSelectNum));
                    return;
                }

                if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                    // 视频小于最短秒数不用选中
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                    return;
                }
                if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                    // 视频时长超过了指定的长度
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                    return;
                }
            }
            if ((size + size2) >= config.maxSelectNum && !isChecked) {
                // 如果选中的数量 >= 最大可选择数
                ToastUtils.showToastCatching(ResourceUtils.getString(R.string.picture_message_res_max_num, config.maxSelectNum));
                return;
            }
        } else if (config.isShowAllTab) {
            if (!TextUtils.isEmpty(mimeType)) {
                boolean isSameType = PictureMimeType.isMimeTypeSame(mimeType, image.getMimeType());//是否是同一类型:如 image判断其他类型都是image
                if (!isSameType) {
                    ToastUtils.showToast(context.getString(R.string.picture_rule));
                    return;
                }
            }
            if (PictureMimeType.isHasVideo(mimeType)) {
                if (resultSize >= config.maxVideoSelectNum && !isChecked) {
                    ToastUtils.showToast( StringUtils.getMsg(context, mimeType, config.maxVideoSelectNum));
                    return;
                }

                if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                    // 视频小于最短秒数不用选中
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                    return;
                }
                if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                    // 视频时长超过了指定的长度
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                    return;
                }
            } else {
                if (resultSize >= config.maxSelectNum && !isChecked) {
                    ToastUtils.showToast( StringUtils.getMsg(context, mimeType, config.maxSelectNum));
                    return;
                }
                // mimeType is empty when nothing is selected yet, so a video chosen first lands in
                // this branch and still gets its duration checks here.
                if (PictureMimeType.isHasVideo(image.getMimeType())) {

                    if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                        // 视频小于最短秒数不用选中
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                        return;
                    }
                    if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                        // 视频时长超过了指定的长度
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                        return;
                    }
                }
            }
        } else if (config.isIMSend) {
            if (!TextUtils.isEmpty(mimeType)) {
                boolean isSameType = PictureMimeType.isMimeTypeSame(mimeType, image.getMimeType());//是否是同一类型:如 image判断其他类型都是image
                if (!isSameType) {
                    ToastUtils.showToast(context.getString(R.string.picture_rule));
                    return;
                }
            }
            if (PictureMimeType.isHasVideo(mimeType)) {
                if (resultSize >= config.maxSelectNum && !isChecked) {
                    ToastUtils.showToastCatching( StringUtils.getMsg(context, mimeType, config.maxSelectNum));
                    return;
                }

                if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                    // 视频小于最短秒数不用选中
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                    return;
                }
                if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                    // 视频时长超过了指定的长度
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                    return;
                }
            } else {
                if (resultSize >= config.maxSelectNum && !isChecked) {
                    ToastUtils.showToast( StringUtils.getMsg(context, mimeType, config.maxSelectNum));
                    return;
                }
                if (PictureMimeType.isHasVideo(image.getMimeType())) {

                    if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                        // 视频小于最短秒数不用选中
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                        return;
                    }
                    if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                        // 视频时长超过了指定的长度
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                        return;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(mimeType)) {
                boolean isSameType = PictureMimeType.isMimeTypeSame(mimeType, image.getMimeType());//是否是同一类型:如 image判断其他类型都是image
                if (!isSameType) {
                    ToastUtils.showToast(context.getString(R.string.picture_rule));
                    return;
                }
            }
            if (PictureMimeType.isHasVideo(mimeType)) {
                if (resultSize >= config.uploadContentPictureCount && !isChecked) {
                    ToastUtils.showToastCatching( StringUtils.getMsg(context, mimeType, config.uploadContentPictureCount));
                    return;
                }

                if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                    // 视频小于最短秒数不用选中
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                    return;
                }
                if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                    // 视频时长超过了指定的长度
                    ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                    return;
                }
            } else {
                if (resultSize >= config.uploadContentPictureCount && !isChecked) {
                    ToastUtils.showToast( StringUtils.getMsg(context, mimeType, config.uploadContentPictureCount));
                    return;
                }
                if (PictureMimeType.isHasVideo(image.getMimeType())) {

                    if (!isChecked && config.videoMinSecond > 0 && image.getDuration() < config.videoMinSecond) {
                        // 视频小于最短秒数不用选中
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000));
                        return;
                    }
                    if (!isChecked && config.videoMaxSecond > 0 && image.getDuration() > config.videoMaxSecond) {
                        // 视频时长超过了指定的长度
                        ToastUtils.showToastCatching(contentHolder.itemView.getContext().getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000));
                        return;
                    }
                }
            }
        }
        DebugLog.log("---changeCheckboxState---isChecked-" + isChecked);
        // Removes the first entry that matches by path or id, renumbers what is left, and shrinks
        // the thumbnail if it sits at the selected scale.
        if (isChecked) {
            for (int i = 0; i < resultSize; i++) {
                LocalMedia media = SelectedSingleTon.getInstance().selectImages.get(i);
                if (media != null && !TextUtils.isEmpty(media.getPath())) {
                    PreviewUtils.setImageScaleTraInfo(image, false);
                    if (media.getPath().equals(image.getPath()) || media.getId() == image.getId()) {
                        SelectedSingleTon.getInstance().selectImages.remove(media);
                        subSelectPosition();
                        if (contentHolder.ivPicture.getScaleX() == 1.12f) {
                            disZoom(contentHolder.ivPicture, config.zoomAnim);
                        }
                        break;
                    }
                }
            }
        } else {
            // Single mode (1) clears the previous selection and refreshes its row before adding.
            if (config.selectionMode == 1) {
                singleRadioMediaImage();
            }
            PreviewUtils.setImageScaleTraInfo(image, true);
            SelectedSingleTon.getInstance().selectImages.add(image);
            // The number is the new list size, so with two entries already selected the new one
            // becomes 3.
            image.setNum(SelectedSingleTon.getInstance().selectImages.size());
            // Zooms only from exactly 1.0. With zoomAnim off, the rebind below sets 1.12 directly,
            // because no animation tag is set.
            if (contentHolder.ivPicture.getScaleX() == 1.0f) {
                zoom(contentHolder.ivPicture, config.zoomAnim);
            }
            contentHolder.tvCheck.startAnimation(AnimationUtils.loadAnimation(context, R.anim.picture_anim_modal_in));
        }
        // Rebinds this row with the updated selection. During a zoom, the animation tag keeps the
        // bind from overriding the scale.
        notifyItemChanged(contentHolder.getAdapterPosition());
        // Flips the check view at once, so a second click before the rebind sees the new state.
        selectImage(contentHolder, !isChecked);
        if (imageSelectChangedListener != null) {
            imageSelectChangedListener.onItemChecked(position, image, !isChecked);
            imageSelectChangedListener.onChange(SelectedSingleTon.getInstance().selectImages);
        }
    }

    /**
     * 删除单选图片
     */
    private void singleRadioMediaImage() {

        if (SelectedSingleTon.getInstance().selectImages != null
                && SelectedSingleTon.getInstance().selectImages.size() > 0) {
            isGo=true;
            LocalMedia media = SelectedSingleTon.getInstance().selectImages.get(0);
            if (media != null && media.position >= 0) {
                notifyItemChanged(config.isCamera ? media.position : isGo?media.position:media.position>0? media.position - 1:media.position);
                SelectedSingleTon.getInstance().selectImages.clear();
            }
        }
    }

    /**
     * zoom  AnimatorSet
     */
    private void zoom(View contentHolder, boolean zoomAnim) {
        // Runs scaleX and scaleY together from 1 to 1.12 over 400 ms. The listener marks the view
        // as animating so rebinds leave the scale alone.
        if (zoomAnim) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(contentHolder, "scaleX", 1f, 1.12f),
                    ObjectAnimator.ofFloat(contentHolder, "scaleY", 1f, 1.12f)
            );
            set.addListener(new DisOrZoomAnimatorListener(this, contentHolder));
            set.setDuration(400);
            set.start();
        }
    }

    /**
     * The reverse of zoom, from 1.12 back to 1.0 over 400 ms, with the same animating tag.
     */
    private void disZoom(View contentHolder, boolean zoomAnim) {
        if (zoomAnim) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(contentHolder, "scaleX", 1.12f, 1.0f),
                    ObjectAnimator.ofFloat(contentHolder, "scaleY", 1.12f, 1.0f)
            );
            set.addListener(new DisOrZoomAnimatorListener(this, contentHolder));
            set.setDuration(400);
            set.start();
        }
    }

    /**
     * adapter的getItemCount()
     */
    @Override
    public int getItemCount() {
        // One extra item for the camera tile when it is shown.
        return showCamera ? images.size() + 1 : images.size();
    }

    //==========================数据操作==================================

    public void bindImagesData(List<LocalMedia> images) {
        // A null list becomes an empty one. The caller's list is stored as is, not copied, so
        // later changes to it show up here.
        this.images = images == null ? new ArrayList<LocalMedia>() : images;
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into a new list that replaces the shared selection. It then
     * renumbers and refreshes their rows and reports the new selection to the listener.
     */
    public void bindSelectImages(List<LocalMedia> selectImages) {
        List<LocalMedia> selectImageData = new ArrayList<>();
        int size = selectImages.size();
        for (int i = 0; i < size; i++) {
            selectImageData.add(selectImages.get(i));
        }
        DebugLog.log("bindSelectData-----" + selectImages.size());
        SelectedSingleTon.getInstance().selectImages = selectImageData;
        subSelectPosition();
        if (imageSelectChangedListener != null) {
            imageSelectChangedListener.onChange(SelectedSingleTon.getInstance().selectImages);
        }
    }

    /**
     * 多媒体上传选中更新 可能出现几种情况 ：
     * 1 多媒体还是列表中，可是索引已经被更换,列表可能不对应,需要重新设置position，防止上传状态错乱
     * 2 多媒体还是列表中，可是索引正确对应 需要重新设置position，防止上传状态错乱
     * 3 多媒体不在列表中，可是图片更换删除数据状态没更新
     */
    public void bindUpdateMultiMedia(LocalMedia mLocalMedia, float schedule) {
        // A null item is ignored. Otherwise the item's stored adapter position is turned into a
        // data index, and the index is trusted only if it is in range and the item there is the
        // same one.
        if (mLocalMedia == null) {
            return;
        }
        // Example: with the camera shown, a stored position of 5 checks images[4].
        int index = showCamera ? mLocalMedia.position - 1 : mLocalMedia.position;
        //列表中的索引有效
        if (index >= 0 && getImages().size() > index) {
            //通过ID判断图片是否已经更改,适用于拍照后上传
            boolean isChangeImg = getImages().get(index).getId() != mLocalMedia.getId() || mLocalMedia.getId() == 0;
            //通过文件本地路径判断判断图片是否已经更改,适用于图库选择后上传
            isChangeImg = isChangeImg && !getImages().get(index).getPath().equals(mLocalMedia.getPath());
            // The item counts as replaced only if both the id check and the path check fail. A
            // matching path with a new id is still the same item.
            if (isChangeImg) {
                //如果图片已经被替换了,需要到数据中查找再更改状态
                handleFetchLocalMultiMedia(mLocalMedia, schedule);
            } else {
                //图片未被替换,只是索引改变了，列表没回收
                if (schedule == UPLOAD_ERROR || schedule == 100) {
                    getImages().get(index).setUploading(false);
                } else {
                    getImages().get(index).setUploading(true);
                }
                getImages().get(index).setUploadSchedule(schedule);
                DebugLog.log("handleUpdateInfoProgress-1-path--->" + mLocalMedia.getPath() + "-----进度----" + schedule);
                // The refresh uses the adapter position, not the data index.
                postDelayRunnable(mLocalMedia.position);
            }
        } else {
            handleFetchLocalMultiMedia(mLocalMedia, schedule);
        }
    }

    /**
     * Schedules a refresh of the row 300 ms later through DelayedTasks, grouped under Tag.
     */
    private synchronized void postDelayRunnable(int position) {
        DelayedTasks.postDelayed(Tag, new NotifyRunnable(this, position), 300);
    }


    /**
     * Holds the adapter weakly, so a pending refresh does nothing once the adapter is gone.
     */
    public static class NotifyRunnable implements Runnable {
        public WeakReference<InstagramImageGridAdapter> mReference;
        public int mPosition;

        public NotifyRunnable(InstagramImageGridAdapter adapter, int position) {
            mReference = new WeakReference<>(adapter);
            mPosition = position;
        }

        @Override
        public void run() {
            InstagramImageGridAdapter adapter = mReference.get();
            if (adapter != null) {
                // The payload overload of onBindViewHolder is not overridden, so this rebinds the
                // whole cell.
                adapter.notifyItemChanged(mPosition, 0);
            }
        }
    }


    /**
     * Finds the images entry for an upload whose stored position no longer fits, then applies the
     * upload state at that entry's own stored position.
     */
    public static class FetchLocalMedia extends PictureThreadUtils.SimpleTask<LocalMedia> {
        public WeakReference<InstagramImageGridAdapter> mference;
        public LocalMedia mLocalMedia;
        public float mSchedule;

        public FetchLocalMedia(InstagramImageGridAdapter adapter, LocalMedia localMedia, float schedule) {
            mference = new WeakReference<>(adapter);
            mLocalMedia = localMedia;
            mSchedule = schedule;
        }

        @Override
        public LocalMedia doInBackground() {
            InstagramImageGridAdapter imageGridAdapter = mference.get();
            if (imageGridAdapter != null) {
                for (LocalMedia imageGridAdapterImage : imageGridAdapter.getImages()) {
                    // The id counts only when non-zero, so items without an id do not match each
                    // other. The path compare still applies, and the first match wins.
                    if ((mLocalMedia.getId() == imageGridAdapterImage.getId() && mLocalMedia.getId() != 0) || mLocalMedia.getPath().equals(imageGridAdapterImage.getPath())) {
                        return imageGridAdapterImage;
                    }
                }
            }
            return null;
        }

        @Override
        public void onSuccess(LocalMedia update) {
            InstagramImageGridAdapter imageGridAdapter = mference.get();
            if (imageGridAdapter != null && update != null) {
                int index = imageGridAdapter.showCamera ? update.position - 1 : update.position;
                if (index >= 0 && imageGridAdapter.getImages().size() > index) {
                    if (mSchedule == UPLOAD_ERROR || mSchedule == 100) {
                        imageGridAdapter.getImages().get(index).setUploading(false);
                    } else {
                        imageGridAdapter.getImages().get(index).setUploading(true);
                    }
                    imageGridAdapter.getImages().get(index).setUploadSchedule(mSchedule);
                    imageGridAdapter.postDelayRunnable(update.position);
                }
            }
        }
    }


    /**
     * 更新数据选中的顺序
     * 比如选中1,2,3---(删除2)--1,3 (更新为)--1,2
     */
    public void subSelectPosition() {
        if (config.checkNumMode) {
            int size = SelectedSingleTon.getInstance().selectImages.size();
            DebugLog.log(size);
            for (int index = 0; index < size; index++) {
                LocalMedia media = SelectedSingleTon.getInstance().selectImages.get(index);
                if (TextUtils.isEmpty(media.getMediaUrl())) {
                    media.setNum(index + 1);
                    int listSize = getImages().size();
                    int dataIndex = showCamera ? media.position - 1 : media.position;
                    //非删除图片的当前索引和已选择列表索引是对应的,直接调用更新
                    if (listSize > dataIndex && dataIndex >= 0) {
                        //需要判断当前的图片未移除 也未重新更改
                        if (getImages().get(dataIndex).getId() == media.getId()) {
                            notifyItemChanged(media.position);
                        } else {
                            handleMultiMediaSelectedStatus(media, index + 1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Sets the checked flag, then searches images for the matching item to copy its current number
     * and refresh its row.
     */
    public void updateSelectPosition(LocalMedia image, boolean isCheck) {
        image.setChecked(isCheck);
        handleMultiMediaSelectedStatus(image, image.getNum());
    }


    /**
     * A null list yields a new empty list that is not stored, so anything added to it is lost.
     */
    public List<LocalMedia> getImages() {
        return images == null ? new ArrayList<LocalMedia>() : images;
    }

    public List<LocalMedia> getSelectedImages() {
        return SelectedSingleTon.getInstance().selectImages == null ? new ArrayList<LocalMedia>() : SelectedSingleTon.getInstance().selectImages;
    }

    public boolean isDataEmpty() {
        return images == null || images.size() == 0;
    }

    public int getSize() {
        return images == null ? 0 : images.size();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Entries with an empty path or a non-empty media url never count. Others match by path or by
     * id.
     */
    public boolean isSelected(LocalMedia image) {
        int size = SelectedSingleTon.getInstance().selectImages.size();
        for (int i = 0; i < size; i++) {
            LocalMedia media = SelectedSingleTon.getInstance().selectImages.get(i);
            if (media != null && !TextUtils.isEmpty(media.getPath()) && TextUtils.isEmpty(media.getMediaUrl())
                    && (media.getPath().equals(image.getPath()) || media.getId() == image.getId())) {
                return true;
            }
        }
        return false;
    }


    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public interface OnPhotoSelectChangedListener {

        void onChange(List<LocalMedia> selectImages);

        void onPictureClick(LocalMedia media, int position);

        void onTakePhoto();

        void onItemChecked(int position, LocalMedia image, boolean isCheck);

        void onMediaClick(LocalMedia media, int position);
    }

    public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
    }

    public void setPreviewPosition(int previewPosition) {
        // Values outside 0 up to getItemCount()-1 are ignored, so this method cannot reset the
        // position to NO_POSITION.
        if (previewPosition >= 0 && previewPosition < getItemCount()) {
            mPreviewPosition = previewPosition;
        }
    }

    public int getPreviewPosition() {
        return mPreviewPosition;
    }

    /**
     * The label reads as the tape option in audio choose mode and as the take picture option
     * otherwise. The click is wired at bind time to onTakePhoto.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCamera;
        public View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = itemView;
            tvCamera = itemView.findViewById(R.id.tvCamera);
            tvCamera.setText(config.chooseMode == PictureMimeType.ofAudio()
                    ? context.getString(R.string.picture_tape)
                    : context.getString(R.string.picture_take_picture));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDuration;
        public TextView tvIsGif;
        public TextView tvCheck;
        public TextView tvLongChart;
        public ImageView ivPicture;
        public View btnCheck;
        public View contentView;
        public View maskView;
        public TextView uploaded;
        public RelativeLayout mRlCheck;
        public ProgressCircle mProgressCircle;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            mRlCheck = itemView.findViewById(R.id.rl_check_item);
            ivPicture = itemView.findViewById(R.id.ivPicture);
            tvCheck = itemView.findViewById(R.id.tvCheck);
            btnCheck = itemView.findViewById(R.id.btnCheck);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvIsGif = itemView.findViewById(R.id.tv_isGif);
            tvLongChart = itemView.findViewById(R.id.tv_long_chart);
            maskView = itemView.findViewById(R.id.iv_mask);
            mProgressCircle = itemView.findViewById(R.id.pc_upload_progress);
            uploaded = itemView.findViewById(R.id.tv_res_uploaded);
        }
    }


    /**
     * Keeps the Boolean tag on the animated view true while the animation runs and false after it
     * ends or is cancelled, and bind reads that tag. The view is held strongly and the adapter
     * weakly, and the tag is written only while the adapter is still reachable.
     */
    public static class DisOrZoomAnimatorListener implements Animator.AnimatorListener {
        public View mView;
        public WeakReference<InstagramImageGridAdapter> reference;

        public DisOrZoomAnimatorListener(InstagramImageGridAdapter adapter, View contentHolder) {
            reference = new WeakReference<>(adapter);
            mView = contentHolder;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (reference.get() != null && mView != null) {
                mView.setTag(true);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (reference.get() != null && mView != null) {
                mView.setTag(false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (reference.get() != null && mView != null) {
                mView.setTag(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }


    /**
     * Unlike FetchLocalMedia, this search also matches an id of 0. It writes mIndex into the first
     * match's number.
     */
    public static class MultiMediaSelectedStatus extends PictureThreadUtils.SimpleTask<LocalMedia> {
        public WeakReference<InstagramImageGridAdapter> mference;
        public LocalMedia mLocalMedia;
        public int mIndex;

        public MultiMediaSelectedStatus(InstagramImageGridAdapter adapter, LocalMedia localMedia, int index) {
            mference = new WeakReference<>(adapter);
            mLocalMedia = localMedia;
            mIndex = index;
        }

        @Override
        public LocalMedia doInBackground() {
            InstagramImageGridAdapter imageGridAdapter = mference.get();
            if (imageGridAdapter != null) {
                DebugLog.log(imageGridAdapter.getImages().size());
                for (LocalMedia imageGridAdapterImage : imageGridAdapter.getImages()) {
                    if (mLocalMedia.getId() == imageGridAdapterImage.getId() || mLocalMedia.getPath().equals(imageGridAdapterImage.getPath())) {
                        imageGridAdapterImage.setNum(mIndex);
                        return imageGridAdapterImage;
                    }
                }
            }
            return null;
        }

        @Override
        public void onSuccess(LocalMedia update) {
            InstagramImageGridAdapter adapter = mference.get();
            DebugLog.log(update);
            // Refreshes only when a match was found and its stored position is not negative,
            // passing the matched item as the payload.
            if (adapter != null && update != null && update.position >= 0) {
                adapter.notifyItemChanged(update.position, update);
            }
        }
    }


}
