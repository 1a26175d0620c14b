/*
 * A custom FrameLayout that shows a play or pause image depending on a ButtonState. The drawables
 * are read from XML attributes, and a child layout is inflated and added to the frame. A click on
 * that child toggles between IS_PLAYING and IS_PAUSING and then reports the new state through
 * setOnButtonClickListener. Callers can also set the state directly, either from a ButtonState or
 * from a Playing command, without firing the listener.
 */
package com.syretra.ou7.player.screen.view.buttons

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.syretra.ou7.R

class PlayerButton : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    private var buttonPlay: ImageView? = null
    private var buttonPause: ImageView? = null

    private var progressDrawable: Drawable? = null
    private var playImage: Drawable? = null
    private var pauseImage: Drawable? = null
    private var downloadImage: Drawable? = null

    /**
     * init never calls setState, so this starting value does not set the images' visibility until
     * setState is first called.
     */
    private var state: ButtonState = ButtonState.IS_PAUSING
    /**
     * Invoked after each click, with the state already toggled, so it receives the new state.
     */
    var setOnButtonClickListener: ((ButtonState) -> Unit)? = null

    fun getState(): ButtonState {
        return state
    }

    /**
     * ON_ERROR falls into the else branch and hides both images.
     */
    fun setState(state: ButtonState){
        this.state = state
        when(state){
            ButtonState.IS_PLAYING  -> {
                buttonPlay?.visibility = View.GONE
                buttonPause?.visibility = View.VISIBLE
            }
            ButtonState.IS_PAUSING -> {
                buttonPlay?.visibility = View.VISIBLE
                buttonPause?.visibility = View.GONE
            }
            else -> {
                buttonPlay?.visibility = View.GONE
                buttonPause?.visibility = View.GONE
            }
        }
    }

    /**
     * PLAY, NEXT and PREVIOUS show the pause image (playing look). PAUSE, SHOW, HIDE and PROCEED
     * all show the play image.
     */
    fun setState(state: Playing){
        when(state){
            Playing.NEXT, Playing.PREVIOUS, Playing.PLAY -> setState(ButtonState.IS_PLAYING)
            else -> setState(ButtonState.IS_PAUSING)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The indices 0 to 3 refer to the attribute order in the PlayerButton styleable, so
        // reordering that declaration changes which drawable lands in which field.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PlayerButton, 0, 0)
        try {
            progressDrawable = typedArray.getDrawable(3)
            playImage = typedArray.getDrawable(2)
            pauseImage = typedArray.getDrawable(1)
            downloadImage = typedArray.getDrawable(0)
        }
        finally {
            // Done in finally so the TypedArray is returned even if reading a drawable throws.
            typedArray.recycle()
        }
        initializeViews()
    }

    private fun initializeViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false and added by addView below, so the click listener is
        // set on the inflated child rather than on this frame.
        val view = inflater.inflate(R.layout.view_player_button, this, false)

        buttonPlay = view.findViewById(R.id.button_play)
        buttonPause = view.findViewById(R.id.button_pause)

        // An image that was not supplied has its view hidden here, but a later setState call still
        // toggles that view's visibility.
        if (pauseImage != null)
            buttonPause?.setImageDrawable(pauseImage)
        else
            buttonPause?.visibility = View.GONE

        if (playImage != null)
            buttonPlay?.setImageDrawable(playImage)
        else
            buttonPlay?.visibility = View.GONE

        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // ON_ERROR is left unchanged, yet the listener below is still invoked with
                // ON_ERROR.
                when(state){
                    ButtonState.IS_PLAYING -> setState(ButtonState.IS_PAUSING)
                    ButtonState.IS_PAUSING -> setState(ButtonState.IS_PLAYING)
                    else -> {}
                }

                setOnButtonClickListener?.invoke(state)

            }
        })

        addView(view)


    }

    /**
     * Performs the same toggle as a click, but does not invoke the listener.
     */
    fun setNextState() {
        when(state){
            ButtonState.IS_PLAYING -> setState(ButtonState.IS_PAUSING)
            ButtonState.IS_PAUSING -> setState(ButtonState.IS_PLAYING)
            else -> {}
        }
    }


}
