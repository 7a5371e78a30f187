/*
 * Shows a landscape's cover screen by wiring its views to a CoverViewModel. onViewCreated binds
 * the night and water switches, the author line and the picture loaders, then hands the fragment
 * arguments to the view model, which picks the picture to load and calls back here. Web URLs load
 * through Picasso and other URIs load locally; each shown cover clears the loading state.
 */
package cover

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import bundles.BundleMapper
import com.squareup.picasso.Picasso
import landscapes.LandscapeItem
import launch.LaunchParams
import locale.Strings
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeFiles

/**
 * A landscape's cover ("item": the LandscapeItem as JSON): its picture, the photo's author, which opens the photo's
 * page, and whether it has a night view and water.
 */
class CoverFragment : Fragment() {
    private lateinit var viewModel: CoverViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cover_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cover = view.findViewById<ImageView>(R.id.cover)
        val author = view.findViewById<TextView>(R.id.author)
        val night = view.findViewById<Switch>(R.id.night_view)
        val water = view.findViewById<Switch>(R.id.water)
        night.text = Strings.translate("Night view")
        water.text = Strings.translate("Water")
        viewModel = ViewModelProvider(this).get(CoverViewModel::class.java)
        // The built-in landscape's thumbnail comes from the app's own drawable resource, addressed
        // by package name.
        viewModel.nativeLandscapeThumbnailUriFactory = { "android.resource://" + requireContext().packageName + "/drawable/thumbnail_native" }
        viewModel.onLoadThumbnail = { cover.setImageURI(Uri.parse(it)) }
        viewModel.onLoadCover = { url -> showCover(cover, url) }
        viewModel.onLoadCoverForItem = { item -> showCover(cover, localCover(item)) }
        viewModel.onOpenUrl = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // A null author clears the text; any other name shows after the translated "Photo" label.
        viewModel.photoAuthorEvent.addListener { author.text = it?.let { name -> Strings.translate("Photo") + ": " + name } }
        viewModel.hasNightViewEvent.addListener { night.isChecked = it }
        viewModel.hasWaterEvent.addListener { water.isChecked = it }
        author.setOnClickListener { viewModel.invokePhotoCallback() }
        // Comes last, so the callbacks and listeners above are in place before the view model
        // starts.
        viewModel.onViewCreated(LaunchParams(BundleMapper.toMap(requireArguments())))
    }

    /**
     * The picture of a landscape of the user's: its file, or the photo at the top of its folder; null where it has none.
     */
    private fun localCover(item: LandscapeItem): String? {
        // The landscape must have a file; a null here throws.
        val file = checkNotNull(LandscapeFiles.getFile(item.landscapeId))
        // A folder gives its first .jpg in listing order, or null when it holds none.
        val photo = if (file.isDirectory) file.listFiles()!!.firstOrNull { it.extension == "jpg" } else file
        return photo?.let { Uri.fromFile(it).toString() }
    }

    private fun showCover(view: ImageView, url: String?) {
        // Only URLs starting with http go to Picasso; other values are treated as local URIs, and
        // null clears the picture.
        if (url?.startsWith("http") == true) Picasso.get().load(url).into(view) else view.setImageURI(url?.let { Uri.parse(it) })
        viewModel.setIsLoading(false)
        viewModel.onCoverLoaded()
    }
}
