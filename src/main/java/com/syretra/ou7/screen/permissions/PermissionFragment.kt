/*
 * Shows a permission prompt with an image and a message taken from the fragment's arguments.
 * newInstance puts the permission list, the message and the image resource id into a Bundle. bind
 * reads them back, fills the permission field and sets the ImageView and TextView of
 * fragment_permission.
 */
package com.syretra.ou7.screen.permissions

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.utils.addImageToView

class PermissionFragment() : BaseFragmentWithoutViewModel() {
    var permission: List<String> = emptyList()

    companion object {
        fun newInstance(
            permissions: ArrayList<String>,
            message: String,
            image: Int
        ): PermissionFragment {
            return PermissionFragment().also {
                it.arguments = Bundle().apply {
                    putStringArrayList("bundle_permission", permissions)
                    putString("bundle_message", message)
                    // bind reads these same three keys, so the key names in both places must
                    // match.
                    putInt("bundle_url", image)
                }
            }
        }
    }

    override fun bind() {
        // If the argument is missing or is not an ArrayList, permission falls back to an empty
        // list instead of failing.
        @Suppress("UNCHECKED_CAST")
        permission = arguments?.get("bundle_permission") as? ArrayList<String> ?: emptyList()
        val message = arguments?.getString("bundle_message")
        val image = arguments?.getInt("bundle_url")
        view?.findViewById<ImageView>(R.id.image)?.let {
            addImageToView(image, it)
        }
        view?.findViewById<TextView>(R.id.messageText)?.let {
            it.text = message
        }
    }

    override fun getLayoutId() = R.layout.fragment_permission
}
