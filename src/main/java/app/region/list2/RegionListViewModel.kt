/*
 * Builds the region picker's list from the bundled regions.json asset. The view model gives its
 * paging framework a RegionLoader that holds it only weakly. On each fetch, the loader reads and
 * parses the asset, orders the groups by their one-letter title and walks every region in turn.
 * Regions whose code starts with CN are not listed but posted to the view model's regions LiveData
 * as a header; the rest become rows, and each run of equal letters is preceded by a letter row.
 */
package app.region.list2

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import app.util.AssetUtils
import app.util.AppContextHolder
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.region.list.HeaderAdapter
import app.region.list.RegionCodeAdapter
import app.region.list.RegionTreeAdapter
import com.google.gson.Gson
import com.zenmerex.regions.bean.RegionsItem
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.Locale

class RegionListViewModel : PagingListViewModel() {

    /**
     * Receives the header built from a CN-coded region. It is written with postValue, so fetchData
     * can set it off the main thread, and if several CN regions are posted before the main thread
     * runs, observers see only the last.
     */
    @JvmField
    var regions = MutableLiveData<HeaderAdapter>()
    /**
     * Handed to every HeaderAdapter as it is built, so each header gets this same observable
     * instance.
     */
    @JvmField
    var title = ObservableField<String>()

    /**
     * Builds a new ListState, and with it a new RegionLoader, on every read of this property, so
     * no loader state carries over between reads. The loader holds this view model only through a
     * WeakReference, so the loader does not keep it reachable.
     */
    override val pagingState: ListState get() {
        val ui = ListState()
        ui.pagingSource = RegionLoader(WeakReference(this))
        ui.enabled = false
        return ui
    }

    fun getTitle(): ObservableField<String> {
        return title
    }

    fun getRegions(): MutableLiveData<HeaderAdapter> {
        return regions
    }


    /**
     * Keeps the rows and the last letter seen as fields, so both live as long as the loader
     * instance does.
     */
    class RegionLoader(mreference: WeakReference<RegionListViewModel>) : PagedListSource {

        @JvmField
        var regionRef = mreference
        /**
         * Fixed A to Z order that parseRegions uses to choose a bucket: index 0 is 'A' and index
         * 25 is 'Z'.
         */
        @JvmField
        var letters = charArrayOf(
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z'
        )

        /**
         * Shared result list: fetchData clears it, refills it and returns this same instance, not
         * a copy.
         */
        @JvmField
        var items: MutableList<BaseItem<*>> = ArrayList()
        /**
         * Uppercased letter of the last row added. "-1" equals no single letter, so the first
         * non-CN region seen by a fresh loader always gets a letter row.
         */
        @JvmField
        var lastLetter: String = "-1"

        /**
         * Ignores loadType, because every call rebuilds the whole list from the asset. Example:
         * listed regions with letters a, A, b in that order give [letter row, row, row, letter
         * row, row], since a and A are equal once uppercased.
         */
        override suspend fun fetchData(
            loadType: PagedListSource.LoadType
        ): List<BaseItem<*>> {

            // If the view model has been collected, nothing is read and the list is returned as
            // the last fetch left it, which is empty on the first call.
            regionRef.get()?.let { viewModel ->
                items.clear()

                var regionStr = AssetUtils().readAssetAsString(
                    AppContextHolder.getContext(),
                    "regions.json")
                // Groups come back in A to Z order of their title. The letter rows below depend on
                // each region's letter field, not on that title.
                val regionsItem = parseRegions(regionStr)

                // A CN-coded region is handled before the letter logic, so it never starts a
                // letter run or changes lastLetter.
                regionsItem.forEach { region ->

                    region.regions.forEach { item ->

                        if (item.code.uppercase(Locale.getDefault()).startsWith("CN")) {

                            // CN regions are not listed; they are posted as the header
                            viewModel.getRegions().postValue(
                                HeaderAdapter(item, viewModel.getTitle())
                            )

                        } else {
                            // A letter row is added only when the letter differs from the previous
                            // listed region's letter. Regions of one letter that are split by
                            // another letter therefore get a second letter row.
                            if (item.letter.uppercase(Locale.getDefault()) != lastLetter) {
                                lastLetter = item.letter.uppercase(Locale.getDefault())
                                items.add(RegionCodeAdapter(item))
                            }

                            items.add(RegionTreeAdapter(item))
                        }
                    }
                }

                // The same list object is returned whether or not the view model was still
                // present.
                return items
            }

            return items
        }

        // Sorts the parsed items by their title letter, A to Z; items with any other title are dropped.
        fun parseRegions(json: String): ArrayList<RegionsItem> {
            // Stays empty when parsing throws, because the buckets are merged into it only after
            // the loop ends.
            val regions = ArrayList<RegionsItem>()
            try {
                // Throws on text that isn't a JSON array, and the catch below turns that into an
                // empty result.
                val jArray = JSONArray(json)
                // One bucket per letter. Merging the buckets in A to Z order sorts the groups and
                // keeps the JSON order within each letter; for example, titles b, A, a, 1 give A,
                // a, b.
                val tempA =ArrayList<RegionsItem>()
                val tempB =ArrayList<RegionsItem>()
                val tempC =ArrayList<RegionsItem>()
                val tempD =ArrayList<RegionsItem>()
                val tempE =ArrayList<RegionsItem>()
                val tempF =ArrayList<RegionsItem>()
                val tempG =ArrayList<RegionsItem>()
                val tempH =ArrayList<RegionsItem>()
                val tempI =ArrayList<RegionsItem>()
                val tempJ =ArrayList<RegionsItem>()
                val tempK =ArrayList<RegionsItem>()
                val tempL =ArrayList<RegionsItem>()
                val tempM =ArrayList<RegionsItem>()
                val tempN =ArrayList<RegionsItem>()
                val tempO =ArrayList<RegionsItem>()
                val tempP =ArrayList<RegionsItem>()
                val tempQ =ArrayList<RegionsItem>()
                val tempR =ArrayList<RegionsItem>()
                val tempS =ArrayList<RegionsItem>()
                val tempT =ArrayList<RegionsItem>()
                val tempU =ArrayList<RegionsItem>()
                val tempV =ArrayList<RegionsItem>()
                val tempW =ArrayList<RegionsItem>()
                val tempX =ArrayList<RegionsItem>()
                val tempY =ArrayList<RegionsItem>()
                val tempZ =ArrayList<RegionsItem>()
                // An element that fails to parse aborts the whole loop, so one bad entry leaves
                // the result empty.
                for (i in 0 until jArray.length()) {
                    // Each element is turned back into JSON text so that a new Gson instance can
                    // map it onto RegionsItem.
                    val jItem = jArray.optJSONObject(i).toString()
                    val modelItem : RegionsItem = Gson().fromJson(jItem, RegionsItem::class.java)
                    // Titles are uppercased with the device's default locale before the
                    // comparison, so a lowercase title lands in the bucket of its uppercase
                    // letter. A title longer than one character matches no bucket.
                    if (modelItem.title.uppercase(Locale.getDefault()) == letters[0].toString()) {
                        tempA.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[1].toString()) {
                        tempB.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[2].toString()) {
                        tempC.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[3].toString()) {
                        tempD.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[4].toString()) {
                        tempE.add(modelItem)
                    }  else if (modelItem.title.uppercase(Locale.getDefault()) == letters[5].toString()) {
                        tempF.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[6].toString()) {
                        tempG.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[7].toString().uppercase(Locale.getDefault())) {
                        tempH.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[8].toString().uppercase(Locale.getDefault())) {
                        tempI.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[9].toString().uppercase(Locale.getDefault())) {
                        tempJ.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[10].toString().uppercase(Locale.getDefault())) {
                        tempK.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[11].toString().uppercase(Locale.getDefault())) {
                        tempL.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[12].toString().uppercase(Locale.getDefault())) {
                        tempM.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[13].toString().uppercase(Locale.getDefault())) {
                        tempN.add(modelItem)
                    }else if (modelItem.title.uppercase(Locale.getDefault()) == letters[14].toString().uppercase(Locale.getDefault())) {
                        tempO.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[15].toString().uppercase(Locale.getDefault())) {
                        tempP.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[16].toString().uppercase(Locale.getDefault())) {
                        tempQ.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[17].toString().uppercase(Locale.getDefault())) {
                        tempR.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[18].toString().uppercase(Locale.getDefault())) {
                        tempS.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[19].toString().uppercase(Locale.getDefault())) {
                        tempT.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[20].toString().uppercase(Locale.getDefault())) {
                        tempU.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[21].toString().uppercase(Locale.getDefault())) {
                        tempV.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[22].toString().uppercase(Locale.getDefault())) {
                        tempW.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[23].toString().uppercase(Locale.getDefault())) {
                        tempX.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[24].toString().uppercase(Locale.getDefault())) {
                        tempY.add(modelItem)
                    } else if (modelItem.title.uppercase(Locale.getDefault()) == letters[25].toString().uppercase(Locale.getDefault())) {
                        tempZ.add(modelItem)
                    }
                }
                // The order of these calls sets the order of the groups in the returned list, and
                // so the order of the rows built from them.
                regions.addAll(tempA)
                regions.addAll(tempB)
                regions.addAll(tempC)
                regions.addAll(tempD)
                regions.addAll(tempE)
                regions.addAll(tempF)
                regions.addAll(tempG)
                regions.addAll(tempH)
                regions.addAll(tempI)
                regions.addAll(tempJ)
                regions.addAll(tempK)
                regions.addAll(tempL)
                regions.addAll(tempM)
                regions.addAll(tempN)
                regions.addAll(tempO)
                regions.addAll(tempP)
                regions.addAll(tempQ)
                regions.addAll(tempR)
                regions.addAll(tempS)
                regions.addAll(tempT)
                regions.addAll(tempU)
                regions.addAll(tempV)
                regions.addAll(tempW)
                regions.addAll(tempX)
                regions.addAll(tempY)
                regions.addAll(tempZ)

            } catch (e: Exception) {
                // The error is only printed; the caller gets the list as it stands and no
                // exception.
                e.printStackTrace()
            }
            return regions
        }
    }
}
