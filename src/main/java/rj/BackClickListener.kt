package rj

import android.view.View
import androidx.appcompat.app.AppCompatActivity

class BackClickListener(private val activity: AppCompatActivity) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(view: View) {
        activity.onBackPressed()
    }
}
