/*
 * Runs a paged questionnaire for changing an AI boyfriend's character, using the
 * VerifyAiBoyFriendViewModel shared with the host activity. loadData fetches the questions, shows
 * one QuestionItemController page per question, and adds a QuestionStyle2ItemController page last
 * for submission. Back presses and each question page move the pager in code, because swiping is
 * turned off. QuestionClickBinder reads the answers from the adapter's models when submit is
 * tapped. It sends two requests in order and, only if both succeed, stores the returned lover and
 * ends editing.
 */
package com.syverio.aiboyfriend.view.fragment

import com.syverio.aiboyfriend.BackPressInterceptor
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.util.ResourceUtils as DimensionUtils
import app.network.Http as ServiceRegistry
import androidx.lifecycle.viewModelScope
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.item.QuestionItemController
import com.syverio.aiboyfriend.view.item.QuestionStyle2ItemController
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import com.zenmerex.BaseTabOptionSimpleFragment
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.changeMarginTop as setMarginTop

class EditCharacterFragment: BaseTabOptionSimpleFragment(), BackPressInterceptor {
    override fun getLayoutId(): Int = R.layout.fragment_edit_ai_boy_friend_character

    override fun initView(view: View) {

    }

    /**
     * Returning false on the first page lets the host handle back. On any other page it goes back
     * one page and uses up the event.
     */
    override fun onBackPressed(): Boolean {
        val currentIndex = requireView().findViewById<ViewPager2>(R.id.question_container).currentItem
        if (currentIndex == 0) {
            return false
        }
        requireView().findViewById<ViewPager2>(R.id.question_container).currentItem = currentIndex - 1
        return true
    }

    override fun loadData() {
        val viewModel = ViewModelProvider(activity!!)[VerifyAiBoyFriendViewModel::class.java]
        val questionAdapter = ModelAdapter()
        requireView().findViewById<ViewPager2>(R.id.question_container).adapter = questionAdapter
        // Swiping is turned off, so pages change only through code.
        requireView().findViewById<ViewPager2>(R.id.question_container).isUserInputEnabled = false
        // With no lover in the shared view model, both the fetch and the submit requests get an
        // empty id.
        val loverId = viewModel.lover?.lover_id ?: ""
        viewModel.viewModelScope.launch {
            val questions = ServiceRegistry.create(AiBoyFriendApi::class.java).fetchAiTesting(loverId).data?.questions
            // The view is looked up again after the request suspends, and the coroutine stops if
            // the view has gone by then.
            val pager = view?.findViewById<ViewPager2>(R.id.question_container) ?: return@launch
            // If the response has no questions, the list is cleared, so the submit page added next
            // is the only page.
            questionAdapter.replaceAllModels(questions?.map {
                QuestionItemController(it, questions.size,  pager)
            } ?: emptyList())
            questionAdapter.addModel(QuestionStyle2ItemController(childFragmentManager))
        }
        questionAdapter.addBinder(QuestionClickBinder(viewModel, questionAdapter, loverId, QuestionStyle2ItemController.ViewHolder::class.java))
        requireView().findViewById<ViewPager2>(R.id.question_container).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With 5 questions plus the submit page, itemCount is 6. Position 5 gives 5 + 1 >=
                // 6, so the step-two image is shown. Positions 0 to 4 show the step-one image.
                val image = if (position + 1 >= questionAdapter.itemCount) R.mipmap.icon_edit_character_steup_two else R.mipmap.icon_edit_character_steup_one
                requireView().findViewById<ImageView>(R.id.setup_indicate_tv).setImageResource(image)
                if (position + 1 >= questionAdapter.itemCount) {
                    requireView().findViewById<ViewPager2>(R.id.question_container).setMarginTop(DimensionUtils.getPixelSize(R.dimen.dp_10))
                }

            }
        })
        // Places the title 16dp above the view model's topOffset.
        requireView().findViewById<TextView>(R.id.title_tv).setMarginTop(viewModel.topOffset - DimensionUtils.getPixelSize(R.dimen.dp_16))
    }

    /**
     * Handles taps on the submit page's button. It holds the adapter so it can read every
     * question's chosen answer at tap time.
     */
    class QuestionClickBinder(
        private val viewModel: VerifyAiBoyFriendViewModel,
        private val questionAdapter: ModelAdapter,
        private val loverId: String,
        serverClass: Class<QuestionStyle2ItemController.ViewHolder>,
    ) : ItemClickBinder<QuestionStyle2ItemController.ViewHolder>(serverClass) {
        override fun onBind(vh: QuestionStyle2ItemController.ViewHolder): View? {
            // The submit button is the only click target. If the binding is null, nothing is
            // bound.
            return vh.binding?.submitBtn
        }

        override fun onClick(view: View, vh: QuestionStyle2ItemController.ViewHolder, position: Int, item: ListItem<*>) {
            viewModel.viewModelScope.launch {
                // Selected answers as a JSON array string
                val questionList = questionAdapter.models.filterIsInstance(QuestionItemController::class.java).map {
                    JSONObject().apply {
                        put("question_id", it.question.question_id)
                        // Each question's selectedIndex must be a valid index into its options
                        // when submit is tapped.
                        put("answer", it.question.options[it.selectedIndex].option)
                    }.toString()
                }.joinToString(",", "[", "]")
                // The binder is registered only for the submit page's ViewHolder, so the tapped
                // item is taken to be that controller.
                val submitItem = item as QuestionStyle2ItemController
                val updateResult = ServiceRegistry.create(AiBoyFriendApi::class.java).loverUpdate(loverId, submitItem.buildParams())
                // The character change is sent only after the lover update returns ec 0. Any other
                // code ends the tap with no further action.
                if (updateResult.ec == 0) {
                    val result = ServiceRegistry.create(AiBoyFriendApi::class.java).changeLoverCharacter(loverId, questionList)
                    if (result.ec == 0) {
                        val data = result.data
                        if (data != null) {
                            viewModel.lover = data.lover
                            viewModel.finishEditing()
                        }
                    }
                }
            }
        }
    }
}
