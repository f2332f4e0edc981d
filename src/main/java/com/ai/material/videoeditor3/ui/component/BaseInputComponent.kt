/*
 * Base class for an editor input widget. On construction it takes two consecutive request ids from
 * a shared counter, inflates its view with the app's themed inflater and lets the subclass set up
 * the views. The host then wires it with attachFragment, setInputBean, a task handler, a listener,
 * a media picker and a resource path. attachFragment must come first for any launch, because the
 * coroutine scope is the fragment's. When the input changes, the listener is told it started, and
 * the handler then runs on the IO dispatcher with a fresh ModificationCollector. Many accessors
 * return the same state under other names.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.SaveMeAPI

abstract class BaseInputComponent<T : Serializable>(context: Context, container: ViewGroup) : LifecycleObserver
{
    protected val appContext: Context = context.applicationContext
    protected val sequenceNumber: Int

    // Always sequenceNumber + 1, because the counter steps once between the two reads.
    protected val requestCode: Int
    private var rootView: View
    // lateinit: mediaPicker and getMediaPicker throw until setMediaPicker has been called.
    private lateinit var _mediaPicker: IMediaPicker

    // Star-projected so that a task for any component subclass can be stored here. It is cast back
    // when launched.
    private var inputHandler: InputComponentTask<out BaseInputComponent<*>>? = null
    private var onHandleListener: ComponentTaskListener? = null

    // lateinit: inputBean, getCfg, setInputData and needFaceDetectionList throw until setInputBean
    // has been called.
    private lateinit var _inputBean: InputBean
    protected var inputResourcePath: String? = null
        private set

    var extraKey: String? = null
        private set
    var extraValue: String? = null
        private set

    private lateinit var _fragment: Fragment





    init
    {
        // Each component takes two consecutive ids; wrap around before the short range runs out
        if (nextSlot + 1000 >= Short.MAX_VALUE)
        {
            // Example: at nextSlot 31767, 31767 + 1000 reaches 32767, so this component gets 501
            // and 502 again.
            nextSlot = 501
        }
        // Example: the first component gets 501 and 502, and the next one gets 503 and 504.
        sequenceNumber = nextSlot.toInt()
        nextSlot++
        requestCode = nextSlot.toInt()
        nextSlot++

        val themedInflater = AppServices.getInstance().getThemeLayoutInflater(context)
        // These overrides run inside the base constructor, before the subclass's own property
        // initializers. They must not rely on those fields.
        rootView = createView(themedInflater, container)
        initViews()
    }

    @CallSuper
    fun attachFragment(fragment: Fragment)
    {
        // When moving to a new fragment, stop observing the old fragment's lifecycle so that
        // onResume and onDestroy fire for one fragment only.
        if (::_fragment.isInitialized)
        {
            this._fragment.lifecycle.removeObserver(this)
        }
        this._fragment = fragment
        fragment.lifecycle.addObserver(this)
    }

    fun setInputBean(bean: InputBean)
    {
        // The bean is stored before the hook runs, so the hook can already read inputBean.
        _inputBean = bean
        onInputBeanSet(bean)
    }

    fun setInputHandler(inputHandler: InputComponentTask<out BaseInputComponent<*>>)
    {
        this.inputHandler = inputHandler
    }

    fun setInputResourcePath(inputResourcePath: String)
    {
        this.inputResourcePath = inputResourcePath
    }

    fun setExtra(extraKey: String?, extraValue: String?)
    {
        this.extraKey = extraKey
        this.extraValue = extraValue
    }

    fun setMediaPicker(mediaPicker: IMediaPicker)
    {
        this._mediaPicker = mediaPicker
    }

    fun setOnHandleListener(onHandleListener: ComponentTaskListener)
    {
        this.onHandleListener = onHandleListener
    }

    // false means the result was not handled here. Overrides can compare it with sequenceNumber or
    // requestCode.
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    {
        return false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume()
    {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy()
    {
    }

    fun restoreState(bundle: Bundle)
    {
        SaveMeAPI.restore(this, bundle)
    }


    fun saveState(bundle: Bundle)
    {
        SaveMeAPI.save(this, bundle)
    }

    // Same flow as dispatchInputChangeEvent, except that the handler's cancel flag is set to true.
    // It does nothing if the handler or the listener is missing.
    protected fun reHandle()
    {
        val inputHandler = inputHandler ?: return
        val listener = onHandleListener ?: return

        // onStart runs on the caller's thread, before the job is queued.
        listener.onStart()
        inputHandler.setCancelFlag(true)

        // The job is tied to the fragment's lifecycle and runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            // The cast drops the out-projection so that this component can be passed to start.
            // Each run collects into its own empty ModificationCollector.
            @Suppress("UNCHECKED_CAST")
            (inputHandler as InputComponentTask<BaseInputComponent<*>>).start(this@BaseInputComponent, listener, ModificationCollector())
        }
    }

    protected fun dispatchInputChangeEvent()
    {
        val inputHandler = inputHandler ?: return
        val listener = onHandleListener ?: return

        listener.onStart()
        // The cancel flag is cleared here, unlike in reHandle.
        inputHandler.setCancelFlag(false)

        lifecycleScope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            (inputHandler as InputComponentTask<BaseInputComponent<*>>).start(this@BaseInputComponent, listener, ModificationCollector())
        }
    }

    val sequenceNumber2: Int get() = sequenceNumber

    // This and fragment throw until attachFragment has been called, because _fragment is
    // lateinit.
    protected val lifecycleScope: LifecycleCoroutineScope get() = _fragment.lifecycleScope

    // Returns one flag per multiPath entry when the bean has any, and otherwise a single flag for
    // the bean itself. Example: three multiPath entries yield three flags.
    protected val needFaceDetectionList: MutableList<Boolean?>

        get()
        {
            val result = mutableListOf<Boolean?>()
            if (_inputBean.multiPath != null && _inputBean.multiPath.size > 0)
            {
                for (mulInfo in _inputBean.multiPath)
                {
                    result.add(mulInfo.isNeedFaceDetection)
                }
            } else
            {
                result.add(_inputBean.isNeedFaceDetection)
            }
            return result
        }

    // Resolves relativePath against inputResourcePath. resolveAbsolutePath does the same but also
    // accepts a null path.
    protected fun getResAbsolutePath(relativePath: String): String?
    {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    // The JvmName keeps this function apart from the JVM getter the requestCode property already
    // generates. The same holds for the other renamed getters below.
    @JvmName("requestCodeOf")
    protected fun getRequestCode(): Int = requestCode

    @JvmName("rootViewOf")
    protected fun getRootView(): View = rootView

    // The other names under which the components read the same state.
    val inputBean: InputBean get() = _inputBean
    val fragment: Fragment get() = _fragment
    val mediaPicker: IMediaPicker get() = _mediaPicker
    @JvmName("mediaPickerOf")
    protected fun getMediaPicker(): IMediaPicker = _mediaPicker
    val componentView: View get() = rootView
    protected val componentScope: LifecycleCoroutineScope get() = lifecycleScope
    val macroKey: String? get() = extraKey
    val macroValue: String? get() = extraValue
    @JvmName("extraKeyOf")
    fun getExtraKey(): String? = extraKey
    @JvmName("extraValueOf")
    fun getExtraValue(): String? = extraValue
    @JvmName("inputResourcePathOf")
    protected fun getInputResourcePath(): String? = inputResourcePath
    protected fun resolveAbsolutePath(relativePath: String?): String? = VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    protected fun getString(@StringRes resId: Int, vararg formatArgs: Any): String = appContext.getString(resId, *formatArgs)

    // The older input framework's names (com.yy.bi.videoeditor.component.InputFrameComponent).
    fun getCfg(): InputBean = _inputBean
    // requestEditImage is the first of the two ids, and requestEditVideo is the second.
    val requestEditImage: Int get() = sequenceNumber
    val requestEditVideo: Int get() = requestCode
    fun notifyInputChanged() = dispatchInputChangeEvent()
    /** Keeps the input's files as its bean's selectData (paths joined by ","), as InputBeanUtils reads it. */
    fun setInputData(paths: List<String>) { _inputBean.selectData = paths.joinToString(",") }

    /** Whether the input holds a valid value; [enable] asks it to tell the user when not. */
    fun isEnable(enable: Boolean): Boolean = handleEnabledChange(enable)

    protected abstract fun onInitialize()

    protected abstract fun handleEnabledChange(enable: Boolean):Boolean

    protected abstract fun initViews()

    protected abstract fun createView(inflater: LayoutInflater, container: ViewGroup): View

    protected abstract fun onInputBeanSet(inputBean: InputBean)

    companion object
    {
        // Shared by every component. It starts at 501, advances by two per component and wraps
        // back to 501 near Short.MAX_VALUE.
        private var nextSlot: Short=501
    }
}
