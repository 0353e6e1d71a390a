/*
 * Inflates a search screen whose results list is fed by one ItemAdapter held for the fragment's
 * whole life. Pressing the keyboard's search key with non-blank text hides the keyboard and starts
 * a request in the view lifecycle's coroutine scope. The reply replaces the list's rows and shows
 * the empty view when nothing came back. The cancel text closes the host activity.
 */
package com.zenmerex.dynamic.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dynamic.scoreitem.UserSearchAdapter
import app.network.Http
import app.recycler.ItemAdapter
import app.util.KeyboardUtils
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import kotlinx.coroutines.launch

/**
 * Search among the stars (the star page's search button): the keyword goes to /v1/star/search
 * when the keyboard's search key is pressed, and each star found is a row with a follow button.
 */
class SearchStarFragment : Fragment() {
    /**
     * Created with the fragment, not its view, so a recreated view gets the same adapter back in
     * onViewCreated, rows included.
     */
    private val adapter = ItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.posts_fragment_search_star, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.posts_search_results).apply {
            layoutManager = LinearLayoutManager(context)
            // Qualified because inside apply a bare adapter would be the RecyclerView's own
            // property.
            adapter = this@SearchStarFragment.adapter
        }
        // Finishes the whole host activity, not just this fragment.
        view.findViewById<TextView>(R.id.posts_search_cancel).setOnClickListener { activity?.finish() }
        // Returning false for other actions or for blank text such as three spaces leaves the key
        // to its default handling and sends no request.
        view.findViewById<EditText>(R.id.posts_search_input).setOnEditorActionListener { input, action, _ ->
            if (action != EditorInfo.IME_ACTION_SEARCH || input.text.isBlank()) return@setOnEditorActionListener false
            KeyboardUtils.hideKeyboard(activity)
            // Trimmed, so "  ann " is sent as "ann".
            search(input.text.toString().trim())
            true
        }
    }

    private fun search(keyword: String) {
        // Tied to the view's lifecycle, so the launch is cancelled when the view is destroyed
        // rather than writing into a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            // A reply with null data or null lists becomes an empty list, which then shows the
            // empty view.
            val users = Http.createService(DynamicApi::class.java).searchUsers(keyword).data?.lists.orEmpty()
            adapter.setItems(users.map { UserSearchAdapter(it) })
            // Shown for zero results and hidden otherwise.
            view?.findViewById<View>(R.id.posts_search_empty)?.isVisible = users.isEmpty()
        }
    }
}
