/*
 * Runs a complaint-submission screen where the user writes a length-limited description and picks
 * images into a grid, and submits both through a shared PublishStateViewModel. Typing, picking and
 * removing images all set the view model's loading value to true, and its observer then re-checks
 * the image count to switch the toolbar submit button between active and inert. MediaAdapter keeps
 * a null entry as the last grid cell to act as the add button, and copies the real images into the
 * view model's mediaList. The activity finishes once submitFlag turns true.
 */
package com.zenmerex.dynamic.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.dynamic.R
import com.zenmerex.router.album.LocalMedia

import app.util.KeyboardUtils
import app.util.ResourceUtils as UIUtils
import app.util.StatusBarUtils
import app.image2.AppUiUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.dynamic.binding.MediaItemBinder
import app.dynamic.detail.PublishStateViewModel

class RightsProtectionPublishActivity : BaseToolbarActivity() {
    lateinit var publishBtn: TextView

    /**
     * Removes the item at the position captured when the cell was bound. The old placeholder is
     * dropped before a fresh null is appended, so exactly one add cell stays at the end of the
     * grid.
     */
    inner class RemoveMediaClickListener(private val binder: MediaItemBinder, private val adapter: MediaAdapter, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            viewModel2.mediaList.remove(adapter.getItem(position))
            adapter.removePlaceholder()
            adapter.remove(binder.media)
            adapter.add(null)
        }
    }

    /**
     * Installed while submitting is not allowed, so taps on the button do nothing.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }

    /**
     * Holds the content id, the description limit, the picked media and the flags that drive the
     * button state and closing the screen.
     */
    lateinit var viewModel2: PublishStateViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_rights_protection_publusher)
        viewModel2 = ViewModelProvider(this).get(PublishStateViewModel::class.java)
        viewModel2.contentId=intent.getStringExtra("contentid")
        // Seeds the counter as "0/limit" before any text is typed.
        findViewById<TextView>(R.id.textlimt_tv).text = "0/${viewModel2.descInputLength.value}"

        findViewById<EditText>(R.id.editTextTextMultiLine).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The trimmed text is checked, so with a limit of 200 the toast appears once 200
                // non-blank-padded characters are reached. The counter below uses the raw length
                // instead.
                if (s.toString().trim().length >= viewModel2.descInputLength.value!!) {
                    AppUiUtils.showSafely(Toast.makeText(this@RightsProtectionPublishActivity, "最长可输入${viewModel2.descInputLength.value}个文字", Toast.LENGTH_SHORT))
                }
                findViewById<TextView>(R.id.textlimt_tv).text = "${findViewById<EditText>(R.id.editTextTextMultiLine).text.length}/${viewModel2.descInputLength.value}"
            }

            override fun afterTextChanged(s: Editable?) {
                // Setting loading to true only re-triggers the observer that refreshes the submit
                // button.
                viewModel2.keyword.value = s.toString()
                viewModel2.loading.value = true
            }

        })

        viewModel2.descInputLength.observe(this, Observer {
            // Each new limit replaces the whole filter array, so the field cuts off input past
            // that length.
            findViewById<EditText>(R.id.editTextTextMultiLine).setFilters(arrayOf<InputFilter>(CharLimitFilter(it, it)))
        })

        viewModel2.loading.observe(this, Observer {
            // mediaList holds only real images, never the null placeholder. One image leaves the
            // button grey and inert, while two or more turn it gold and wire it to publish.
            if (viewModel2.mediaList.size>1) {
                // publishBtn is assigned in the toolbar renderer, so that renderer must have run
                // before this observer fires.
                publishBtn.setTextColor(resources.getColor(R.color.color_C7B370))
                publishBtn.setOnClickListener(PublishStateViewModel.PublishClickListener(viewModel2))
            } else {
                publishBtn.setTextColor(resources.getColor(R.color.color_999999))
                publishBtn.setOnClickListener(NoOpClickListener)

            }
        })
        // The adapter starts with only the null add cell.
        val adapter = MediaAdapter(this)
        val mediasRecyclerView = findViewById<GridView>(R.id.medias_gv)
        mediasRecyclerView.adapter = adapter
        viewModel2.submitFlag.observe(this, Observer {
            // On a successful submit, the keyboard is hidden before the screen closes.
            if (it) {
                KeyboardUtils.hideKeyboard(this@RightsProtectionPublishActivity)
                finish()
            }
        })
    }

    /**
     * Only pMax sets the length cap; LengthFilter truncates any input beyond it.
     */
    class CharLimitFilter(max: Int?, pMax: Int) : InputFilter.LengthFilter(pMax) {
    }

    // A null item stands for the "add picture" cell.
    inner class MediaAdapter(context: Context) : ArrayAdapter<LocalMedia>(context, 0) {
        /**
         * Copies the non-null items in grid order, so the result is the picked images without the
         * add cell.
         */
        fun getMediaList(): MutableList<LocalMedia> {
            val mutlist = mutableListOf<LocalMedia>()
            for (index in 0 until count) {
                val local = getItem(index);
                if (local != null) {
                    mutlist.add(local)
                }
            }
            return mutlist

        }

        private val inflater = LayoutInflater.from(context)

        init {
            add(null)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.item_graphic, parent, false)

            val binder = MediaItemBinder()
            binder.media = getItem(position)
            // The listener keeps this position, so it removes whichever item sits at that index
            // when it is clicked.
            binder.removeClickListener = RemoveMediaClickListener(binder, this, position)
            // Tapping either the add cell or an image opens the same picker.
            binder.addClickListener = (object : View.OnClickListener {
                override fun onClick(v: View) {
                    openAlbumPicker();
                }
            })

            binder.contentclickListener = (object : View.OnClickListener {
                override fun onClick(v: View) {
                    openAlbumPicker();
                }

            })
            binder.bind(view)
            return view
        }

        /**
         * Opens a multi-image picker with cropping off and a button label taken from a string
         * resource.
         */
        fun openAlbumPicker() {
            val max = UIUtils.getString(R.string.meteor_right_next);
            Album.selectMultiple(

                    PhotoAlbumOptionInfo(
                            false,
                            PictureMimeType.ofImage(),
                            rightActionStr = max,
                            isCut = false
                    )

            ) { list ->
                removePlaceholder()
                // The new picks are appended after the existing images, and then mediaList is
                // rebuilt from the whole adapter.
                this.addAll(list)
                viewModel2.mediaList.clear()
                viewModel2.mediaList.addAll(this.getMediaList())
                // The add cell comes back only while fewer than nine items are listed. With 8
                // images it is re-added, making 9 cells; with 9 images the grid has no add cell.
                if (this.getCount() < 9) {
                    this.add(null)
                }
                viewModel2.loading.value = true
            }
        }

        fun removePlaceholder() {
            // Finds the index of the last null item, if there is one.
            val last = (0 until count).lastOrNull {
                getItem(it) == null
            }

            if (last != null) {
                remove(getItem(last))
            }
            // The button state is refreshed even when no placeholder was found.
            viewModel2.loading.value = true
        }
    }

    /**
     * Builds the toolbar with a custom back icon and a right-aligned submit label, which starts
     * grey until the loading observer activates it.
     */
    override fun getToolbarConfig(): BaseToolbar = CustomToolbar(title = "维权投诉").apply {
            backIconRes = R.drawable.icon_grey_arrow_right
            renderer = {
                publishBtn = TextView(this@RightsProtectionPublishActivity).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))
                    text = "提交"
                    this.setTextColor(resources.getColor(R.color.color_999999))
                }
                it.addView(publishBtn, RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = resources.getDimensionPixelOffset(R.dimen.dp_16)
                })
                it.findViewById<ImageView>(com.zenmerex.base.R.id.toolbar_back_btn).setOnClickListener {
                    // The toolbar back button closes the screen.
                    finish()
                }


            }
        }
}
