/*
 * Runs the screen for writing a post: a text field, a topic fragment and up to three tabs
 * (graphic, PK, score) whose fragments are swapped into content_container_rl. Text, selected
 * media, topic ids and the chosen favorite live in DynamicPublishViewModel, and onCreate attaches
 * LiveData observers that redraw the publish button, the favorite entry and that entry's
 * visibility. The toolbar renderer creates the publish button; its action comes from toggleState
 * and is wrapped in PublishClickListener, which checks text length, network, login and phone
 * binding before running it. A favorite is picked through IFavoriteSelector with requestCode, and
 * the result comes back through onActivityResult into resultPair.
 */
package com.zenmerex.dynamic.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.fragment.PublishGraphicFragment
import com.zenmerex.dynamic.view.fragment.PublishPKFragment
import com.zenmerex.dynamic.view.fragment.PublishScoreFragment
import com.zenmerex.dynamic.view.fragment.PublishTopicFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.collection.IFavoriteSelector
import com.zenmerex.router.collection.IOnTopicDialogClickListener
import com.zenmerex.router.collection.SelTopicInfo
import com.zenmerex.router.loadServer

import app.util.NetworkUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.navigation.ActivityUtils
import app.image2.AppUiUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.dynamic.detail.DynamicPublishViewModel

import kotlinx.android.synthetic.main.activity_dynamic_publusher.*

class DynamicPublishActivity : BaseToolbarActivity(), IOnTopicDialogClickListener {
    // Assigned only inside the toolbar renderer. Reading it before the renderer has run, for
    // example in an early toggleState emission, throws UninitializedPropertyAccessException.
    lateinit var publishBtn: TextView
    // Holds the last favorite id returned by the selector. It is passed back to the selector, with
    // null sent as an empty string.
    var favoriteId: String? = null
        private set
    // Sent with every selector launch and compared in onActivityResult, so both sides must keep
    // using this property.
    var requestCode = 0x2B5C
        private set
    // Assigned in onCreate. The back button and PublishClickListener both read it, so neither may
    // run before onCreate has finished.
    lateinit var viewModel2: DynamicPublishViewModel

    // Only closes the dialog. It serves as the negative button of the leave-confirmation dialog,
    // so the user stays on the screen.
    class DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    // Builds the entry for a favorite that is already chosen. Titles longer than 8 characters are
    // cut to their first 9 characters plus "..."; a 12-character title, for example, shows 9
    // characters and the ellipsis.
    fun createFavoriteView(favoriteTitle: String): View {
        val layout = favorite_container
        val favoriteItemView = LayoutInflater.from(this)
            .inflate(R.layout.view_dynamic_favorite_item, layout, false)
        val tv = favoriteItemView.findViewById<TextView>(R.id.favotite_title_tv)
        tv?.setBackgroundResource(R.drawable.bg_f5f5f5_r6)
        tv?.text = if (favoriteTitle.length > 8) {
            "${favoriteTitle.subSequence(0, 9)}..."
        } else
            favoriteTitle
        // Tapping the entry reopens the selector with the current favoriteId, so the user can
        // change the choice. Without a connection it only shows a toast.
        favoriteItemView.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ActivityUtils.showToast(this, "网络已断开")
                return@setOnClickListener
            }
            loadServer(this, IFavoriteSelector::class.java).showSelectDialogFragment(
                this,
                favoriteId ?: "",
                requestCode
            )
        }
        return favoriteItemView
    }

    // Builds the same item layout without setting a title. resultPair shows this view when its
    // value is null.
    fun createAddFavoriteView(): View {
        val layout = favorite_container
        val favoriteItemView = LayoutInflater.from(this)
            .inflate(R.layout.view_dynamic_favorite_item, layout, false)
        favoriteItemView.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ActivityUtils.showToast(this, "网络已断开")
                return@setOnClickListener
            }
            loadServer(this, IFavoriteSelector::class.java).showSelectDialogFragment(
                this,
                favoriteId ?: "",
                requestCode
            )
        }
        return favoriteItemView
    }

    override fun getToolbarConfig(): BaseToolbar {
        val toolbar = CustomToolbar(title = "发布动态")
        toolbar.backIconRes = R.drawable.icon_grey_arrow_right
        // Runs with the toolbar container as it. It adds the publish button on the right, centred
        // vertically, and replaces the back action with one that checks for unsaved input.
        toolbar.renderer = {
            publishBtn = TextView(this@DynamicPublishActivity)
            publishBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_14)
            )
            publishBtn.text = "发布"
            publishBtn.setTextColor(resources.getColor(R.color.color_999999))
            val publishBtnLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            publishBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            publishBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            publishBtnLayoutParams.rightMargin =
                resources.getDimensionPixelOffset(R.dimen.dp_16)
            it.addView(publishBtn, publishBtnLayoutParams)
            val backIcon = it.findViewById<ImageView>(com.zenmerex.base.R.id.toolbar_back_btn)
            backIcon.setOnClickListener {
                // Leave directly when nothing was entered, otherwise ask for confirmation
                if (viewModel2.desc.value!!.isEmpty() && viewModel2.selectedIds.isEmpty()
                    && viewModel2.graphicMedias.value!!.isEmpty()
                    && viewModel2.scoreMedias.value!!.isEmpty() && viewModel2.selectedPair.value?.first == null
                    && viewModel2.selectedPair.value?.second == null
                ) {
                    finish()
                } else {
                    // Shown when any text, topic, media or PK side exists. The positive button
                    // dismisses the dialog and finishes the activity; the negative button only
                    // dismisses it.
                    val dialog =
                        MaterialAlertDialogBuilder(
                            this@DynamicPublishActivity,
                            R.style.Theme_MaterialComponents_Light_Dialog_Alert_Bridge
                        )
                    dialog.setMessage(getString(R.string.meteor_cancel_publish))
                    dialog.setPositiveButton("退出", DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface?.dismiss()
                        finish()
                    })
                    dialog.setNegativeButton("取消", DismissDialogListener())
                    dialog.show()
                }
            }
        }
        return toolbar
    }

    // Wraps the action supplied by toggleState. The wrapped action runs only after every check
    // passes, and each failed check returns after a toast or a login or bind flow.
    inner class PublishClickListener(private var extClick: View.OnClickListener?) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            if (!viewModel2.isKeywordLong()) {
                ActivityUtils.showToast(this@DynamicPublishActivity, "请填写6字以上的文案")
                return
            }
            if (!NetworkUtils.isConnected()) {
                ActivityUtils.showToast(this@DynamicPublishActivity, "网络已断开")
                return
            }
            // Topic ids are read from the fragment at click time, not tracked live. The cast
            // requires topic_fragment to be a PublishTopicFragment and throws otherwise.
            viewModel2.selectedIds = (supportFragmentManager.findFragmentById(R.id.topic_fragment) as PublishTopicFragment).getSelectedTopicIds()
                ?: listOf()

            // Both the login state and is_bind_phone must hold. fetchCurUser().value must be
            // non-null here, or the !! throws.
            if (loadServer(this@DynamicPublishActivity, IAccount::class.java).isLogged()
                && loadServer(this@DynamicPublishActivity, IAccount::class.java).fetchCurUser().value!!.is_bind_phone
            ) {
                extClick?.onClick(view)
            } else {
                if (!loadServer(this@DynamicPublishActivity, IAccount::class.java).isLogged()) {
                    // After login, a non-null emission calls onClick again, so all checks run once
                    // more and a logged-in user who has not bound a phone moves on to the bind
                    // flow.
                    loadServer(this@DynamicPublishActivity, IAccount::class.java).doLogin()
                        .observeForever {
                            if (it != null) onClick(view)
                        }
                } else if (!loadServer(
                        this@DynamicPublishActivity,
                        IAccount::class.java
                    ).fetchCurUser().value!!.is_bind_phone
                ) {
                    // A true emission from the bind flow repeats the whole click, which now
                    // reaches extClick if the user is logged in.
                    loadServer(this@DynamicPublishActivity, IAccount::class.java).doBind()
                        .observeForever {
                            if (it) onClick(view)
                        }
                }
            }
        }

        fun setExtClick(extClick: View.OnClickListener?) {
            this.extClick = extClick
        }
    }

    // Missing extras become empty strings, so a result without data still sets resultPair to ("",
    // "") and shows the chosen-favorite view with an empty title instead of the add view.
    fun handleFavoriteResult(data: Intent?) {
        val id = data?.getStringExtra("selectFavoritesFragment_set_result_id") ?: ""
        val title = data?.getStringExtra("selectFavoritesFragment_set_result_title") ?: ""
        favoriteId = id
        viewModel2.resultPair.value = id to title
    }

    // True when any graphic or score media, or either non-null PK side, has a null or empty
    // mediaUrl. For example, a pair (a, null) where a has no URL shows the favorite entry.
    private fun updateFavoriteVisibility() {
        val pair = viewModel2.selectedPair.value
        val field = viewModel2.graphicMedias.value.orEmpty().any { m -> m.mediaUrl.isNullOrEmpty() } ||
            viewModel2.scoreMedias.value.orEmpty().any { m -> m.mediaUrl.isNullOrEmpty() } ||
            listOf(pair?.first, pair?.second).any { m -> m != null && m.mediaUrl.isNullOrEmpty() }
        favorite_container.visibility = if (field) View.VISIBLE else View.GONE
    }

    // Marks tvs[index] as selected, clears the other tabs and puts a new instance of cs[index]
    // into content_container_rl. Each tap clears every media list and the PK pair, then calls this
    // function again with the tapped index.
    private fun setupTabs(
        tvs: Array<TextView>,
        index: Int,
        cs: Array<Class<out BaseTabOptionSimpleFragment>>
    ) {
        tvs.forEachIndexed { i, tv ->
            tv.setOnClickListener {
                viewModel2.scoreMedias.value?.clear()
                viewModel2.selectedPair.value = null to null
                viewModel2.graphicMedias.value?.clear()
                updateFavoriteVisibility()
                // Calling itself re-installs all listeners and replaces the fragment, so switching
                // tabs throws away the previous tab's selections.
                setupTabs(tvs, i, cs)
            }
            tv.isSelected = false
        }
        tvs[index].isSelected = true
        // Commits at once, so the new fragment is attached before the caller goes on, and still
        // commits if the state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container_rl, cs[index], Bundle())
            .commitNowAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter shadows the property, so this.requestCode is needed. Cancelled results and
        // other request codes leave the favorite unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            handleFavoriteResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_dynamic_publusher)
        // the topic the screen was opened from (a topic page, IPublishPost) is the topic fragment's to pre-select
        supportFragmentManager.findFragmentById(R.id.topic_fragment)!!.arguments = intent.extras
        // Tied to this activity, so text and selections survive configuration changes.
        viewModel2 = ViewModelProvider(this).get(DynamicPublishViewModel::class.java)
        val targetBtns = arrayOf<TextView>(graphic_tv, pk_tv, score_tv)
        val dataSource = arrayOf<Class<out BaseTabOptionSimpleFragment>>(
            PublishGraphicFragment::class.java,
            PublishPKFragment::class.java,
            PublishScoreFragment::class.java
        )
        // With position 0 all three tabs are wired and the first is shown. With 1 or 2, only that
        // tab's view and fragment are passed in, at index 0, so the other tab views get no
        // listener. A value above 2 throws.
        val tabIndex = intent.getIntExtra("position", 0)
        if (tabIndex == 0)
            setupTabs(targetBtns, tabIndex, dataSource)
        else {
            setupTabs(arrayOf(targetBtns[tabIndex]), 0, arrayOf(dataSource[tabIndex]))
        }
        textlimt_tv.text = "0/${viewModel2.descInputLength.value}"
        editTextTextMultiLine.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Every edit is pushed to desc, which the back button and isKeywordLong read.
                viewModel2.desc.value = editable.toString()
                (if (editTextTextMultiLine.layout != null && editTextTextMultiLine.layout.height > ResourceUtils.getDimensionPixelSize(R.dimen.dp_125)){
                    editTextTextMultiLine.setOnTouchListener(ParentTouchListener)
                } else {
                    editTextTextMultiLine.setOnTouchListener(NoOpTouchListener)
                })
            }

            // Keeps the parent from intercepting touches while the text field is scrolled
            val ParentTouchListener = object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // The block starts on ACTION_DOWN and ends on ACTION_UP.
                            v.parent.requestDisallowInterceptTouchEvent(true)
                        }
                        MotionEvent.ACTION_UP -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    // Returning false lets the EditText handle the event as usual, for scrolling
                    // and cursor moves.
                    return false
                }
            }

            val NoOpTouchListener = object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    return false
                }
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // The limit is compared against the trimmed length, but the counter below shows
                // the untrimmed length. With a limit of 100, 100 characters of which 1 is trailing
                // space shows "100/100" without a toast.
                if (text.trim().length >= viewModel2.descInputLength.value!!) {
                    AppUiUtils.showSafely(Toast.makeText(this@DynamicPublishActivity,
                        "最长可输入${viewModel2.descInputLength.value}个文字", Toast.LENGTH_SHORT))
                }
                textlimt_tv.text = "${editTextTextMultiLine.text.length}/${viewModel2.descInputLength.value}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        // Each new limit replaces the whole filter array. Only the second, non-null argument
        // reaches LengthFilter, so a null limit throws at length!!.
        viewModel2.descInputLength.observe(this, object : Observer<Int> {
            override fun onChanged(length: Int?) {
                editTextTextMultiLine.filters = arrayOf<InputFilter>(MaxLengthFilter(length, length!!))
            }

        })
        viewModel2.toggleState.observe(
            this@DynamicPublishActivity,
            object : Observer<Pair<Boolean, View.OnClickListener?>> {

                override fun onChanged(t: Pair<Boolean, View.OnClickListener?>?) {
                    // The button looks enabled only when toggleState says so and the text is long
                    // enough. The listener is set either way, and PublishClickListener runs the
                    // same length check again.
                    publishBtn.isSelected = t!!.first && viewModel2.isKeywordLong()
                    if (publishBtn.isSelected) {
                        publishBtn.setTextColor(resources.getColor(R.color.color_333333))
                    } else {
                        publishBtn.setTextColor(resources.getColor(R.color.color_999999))
                    }
                    // A new wrapper is made for every emission, so the latest action from
                    // toggleState is the one that runs.
                    publishBtn.setOnClickListener(PublishClickListener(t.second))
                }

            })

        viewModel2.resultPair.observe(
            this@DynamicPublishActivity,
            object : Observer<Pair<String, String>?> {

                override fun onChanged(t: Pair<String, String>?) {
                    // The container holds exactly one entry: the old one is removed before the new
                    // one is added.
                    favorite_container.removeAllViews()
                    if (t == null) {
                        favorite_container.addView(createAddFavoriteView())
                    } else {
                        favorite_container.addView(createFavoriteView(t.second))
                    }
                }

            })

        // The favorite entry is shown only while some selected media has no URL
        viewModel2.graphicMedias.observe(this, object : Observer<List<LocalMedia>>{
            override fun onChanged(t: List<LocalMedia>?) {
                updateFavoriteVisibility()
            }

        })
        viewModel2.selectedPair.observe(this, object : Observer<Pair<LocalMedia?, LocalMedia?>>{
            override fun onChanged(t: Pair<LocalMedia?, LocalMedia?>?) {
                updateFavoriteVisibility()
            }

        })
        viewModel2.scoreMedias.observe(this, object : Observer<List<LocalMedia>>{
            override fun onChanged(t: List<LocalMedia>?) {
                updateFavoriteVisibility()
            }

        })
    }

    // Forwards the topic dialog choice to the topic fragment, with the same requirement that
    // topic_fragment is a PublishTopicFragment.
    override fun onTopicDialogClick(index: Int, selTopicInfo: SelTopicInfo?) {
        (supportFragmentManager.findFragmentById(R.id.topic_fragment) as PublishTopicFragment)
            .onTopicDialogClick(index, selTopicInfo)
    }

    // Passes max to LengthFilter, which cuts input longer than max characters. The first
    // constructor argument is not used.
    class MaxLengthFilter (integer: Int?, max: Int): InputFilter.LengthFilter(max)

}
