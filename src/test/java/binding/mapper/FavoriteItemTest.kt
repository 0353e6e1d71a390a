/*
 * Binds one Favorite, parsed from JSON by Gson, as the only model of an ItemAdapter. The adapter
 * sits in a RecyclerView inside a set-up FragmentActivity, and measure and layout make the adapter
 * create and bind the row's holder as a screen would. The test then reads the views through the
 * holder's binding and checks each one against a value in the JSON.
 */
package binding.mapper

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ItemAdapter
import app.util.AppContextHolder
import com.google.gson.Gson
import com.zenmerex.handsome.R
import com.zenmerex.router.collection.Favorite
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The favorite row of the favorite lists: binds through its data-bound layout, shows the name and
 * count, the collaborators' avatars and the marks the favorite carries.
 */
@RunWith(RobolectricTestRunner::class)
class FavoriteItemTest {
    @Before
    fun startApp() = AppContextHolder.init(RuntimeEnvironment.getApplication(), null)

    @Test
    fun rowShowsNameCountCollaboratorsAndMarks() {
        // The JSON sets three collaborators, two covers, private and multi-collaborator true, and
        // is_last_push false; the asserts below tie these to views.
        val favorite = Gson().fromJson(
            """{"id":"f1","title":"旅行","content_count":12,"is_multiple_collaborators":true,"is_private":true,
               "is_last_push":false,"last_content_covers":["a.png","b.png"],
               "collaborators":[{"avatar_thumb":"u1.png"},{"avatar_thumb":"u2.png"},{"avatar_thumb":"u3.png"}]}""",
            Favorite::class.java
        )
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = ItemAdapter().apply { addModel(FavoriteItem(favorite)) }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val binding = (list.findViewHolderForAdapterPosition(0) as FavoriteItem.FavoriteViewHolder).binding
        assertEquals("旅行", binding.nameTv.text.toString())
        // The count 12 is shown with the suffix "条" appended.
        assertEquals("12条", binding.contentCountTv.text.toString())
        val avatars = binding.root.findViewById<LinearLayout>(R.id.collaborators_container)
        // Only visible children are counted, so any hidden slots in the container don't add to the
        // three collaborators.
        assertEquals(3, (0 until avatars.childCount).count { avatars.getChildAt(it).visibility == View.VISIBLE })
        // For this favorite, the fourth collection image shows and the second stays gone.
        assertEquals(View.VISIBLE, binding.collectionImageView4.visibility)
        assertEquals(View.GONE, binding.collectionImageView2.visibility)
    }
}
