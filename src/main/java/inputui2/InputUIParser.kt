/*
 * Builds the input form controls for a list of input beans and returns them in bean order.
 * parseInputComponents walks the beans and calls createInputComponentByType for each one. That
 * method picks a component class from the bean's type string, ignoring case, and picks the cell or
 * the regular variant from the layout type. It then gives the component a handler chain that ends
 * in InputServerAPIHandler. Beans whose type yields no component are skipped. Preset data can only
 * reach the component built for the first bean. Each remaining component is then set up in a fixed
 * order with the resource path, listener, fragment, media picker and its bean.
 */
package inputui2

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ComponentTaskListener
import com.ai.material.videoeditor3.ui.component.InputEffectComponent
import com.ai.material.videoeditor3.ui.component.InputEffectHandler
import com.ai.material.videoeditor3.ui.component.InputFrameHandler
import com.ai.material.videoeditor3.ui.component.InputImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputLyricStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputLyricStringComponent
import com.ai.material.videoeditor3.ui.component.InputLyricStringHandler
import com.ai.material.videoeditor3.ui.component.InputMultiImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoHandler
import com.ai.material.videoeditor3.ui.component.InputMusicCellComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputMusicHandler
import com.ai.material.videoeditor3.ui.component.InputServerAPIHandler
import com.ai.material.videoeditor3.ui.component.InputServerImageHandler
import com.ai.material.videoeditor3.ui.component.InputStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.ai.material.videoeditor3.ui.component.InputStringHandler
import com.ai.material.videoeditor3.ui.component.InputVideoExCellComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.ai.material.videoeditor3.ui.component.InputVideoTask
import com.ai.material.videoeditor3.ui.component.ImageInputHandler
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.component.InputFrameComponent
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean

import app.log2.debugDefault
import app.log2.info
import app.log2.infof
import app.log2.warn

/**
 * 输入控件UI解析器
 */
class InputUIParser(private val fragment: Fragment, private val context: Context) {

    /**
     * 通过输入解析器，创建输入控件
     */
    @InputUiMarker
    private fun createInputComponentByType(
        inputType: String?,
        parent: ViewGroup,
        inputResourcePath: String,
        inputViewLayoutType: Int,
        videoInputBean: VideoInputBean
    ): BaseInputComponent<*>? {
        // Logs the raw type and path before dispatch, so unsupported or null types still leave a
        // trace.
        infof(
            TAG,
            "createInputComponentByType type=%s, inputResourcePath=%s",
            inputType,
            inputResourcePath
        )
        // Each branch compares a non-null literal against inputType with ignoreCase, so a null
        // inputType matches no branch and falls through to else. In every branch except
        // sequence_frame and effect, inputViewLayoutType == 1 selects the Cell variant and any
        // other value selects the regular one. For example, 0 or 2 both give InputStringComponent.
        val comp = when {
            "string".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputStringCellComponent(context, parent) else InputStringComponent(
                    context,
                    parent
                )).apply {
                    // String inputs are handled first by InputStringHandler, which then chains to
                    // the server API handler.
                    setInputHandler(
                        InputStringHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "image".equals(inputType, true)
                    || "segmentimage".equals(inputType, true)
                    || "headsegmentimage".equals(inputType, true)
                    || "catdogsegment".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputImageCellComponent(context, parent) else InputImageComponent(
                    context,
                    parent
                )).apply {
                    // The four image-like types share one component and handler; they differ only
                    // in the skip-mask flag set below.
                    setInputHandler(
                        InputImageHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            // The flag is true only for the three segmentation types and false for
                            // plain "image". Because the match ignores case, "HeadSegmentImage"
                            // also gives true.
                            setSkipMask("segmentimage".equals(inputType, true)
                                    || "headsegmentimage".equals(inputType, true)
                                    || "catdogsegment".equals(inputType, true))
                            // The image chain has three links: the image handler, then the server
                            // image handler, then the API handler. The third link is attached with
                            // a safe call, so it is added only when the first chainTo returns
                            // non-null.
                            chainTo(
                                InputServerImageHandler(
                                    context,
                                    inputResourcePath
                                )
                            )?.chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "lyric".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputLyricStringCellComponent(context, parent) else InputLyricStringComponent(
                    context,
                    parent
                )).apply {
                    // Lyric inputs use their own string handler before the API handler.
                    setInputHandler(
                        InputLyricStringHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "multi_image".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputMultiImageCellComponent(context, parent) else InputMultiImageComponent(
                    context,
                    parent
                )).apply {
                    // multi_image uses ImageInputHandler, not the InputImageHandler of the
                    // single-image branch, and it has no server image step.
                    setInputHandler(
                        ImageInputHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "video".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputVideoExCellComponent(context, parent) else InputVideoExComponent(
                    context,
                    parent
                )).apply {
                    // Video inputs use InputVideoTask as the first link of the chain.
                    setInputHandler(
                        InputVideoTask(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "multi_video".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputMultiVideoCellComponent(context, parent) else InputMultiVideoComponent(
                    context,
                    parent
                )).apply {
                    // multi_video pairs its components with InputMultiVideoHandler and then the
                    // API handler.
                    setInputHandler(
                        InputMultiVideoHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "music".equals(inputType, true) -> {
                (if (inputViewLayoutType == 1) InputMusicCellComponent(context, parent)
                else InputMusicComponent(context, parent)).apply {
                    // Music inputs follow the same two-link chain pattern.
                    setInputHandler(
                        InputMusicHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "sequence_frame".equals(inputType, true) -> {
                // sequence_frame has a single component class, so inputViewLayoutType is ignored
                // here.
                InputFrameComponent(context, parent).apply {
                    setInputHandler(
                        InputFrameHandler(
                            context,
                            inputResourcePath
                        ).apply {
                            chainTo(
                                InputServerAPIHandler(
                                    context,
                                    inputResourcePath
                                )
                            )
                        }
                    )
                }
            }
            "effect".equals(inputType, true) -> {
                // In cell layout, effect returns null straight out of the function instead of
                // yielding a value from the when. The caller then skips this bean.
                if (inputViewLayoutType == 1) {
                    //TODO 暂不支持方格状UI的特效下拉框输入器
                    debugDefault(TAG, "暂不支持方格状UI的特效下拉框输入器")
                    return null
                } else {
                    InputEffectComponent(context, parent).apply {
                        setInputHandler(
                            InputEffectHandler(
                                context,
                                inputResourcePath
                            ).apply {
                                // The effect handler is the only one given videoInputBean; every
                                // other branch ignores that parameter.
                                bindVideoInputBean(videoInputBean)
                            }.apply {
                                chainTo(
                                    InputServerAPIHandler(
                                        context,
                                        inputResourcePath
                                    )
                                )
                            })
                    }
                }
            }
            else -> {
                // Unknown or null types are both logged and reported to the app-wide exception
                // handler. The branch then yields null, so the caller drops the bean rather than
                // failing.
                warn(TAG, "createInputComponentByType: 不支持的类型$inputType")
                AppServices.getInstance().exceptionHandler
                    .onException(Exception("createInputComponentByType: 不支持的类型$inputType"))
                null
            }
        }
        // Returns null when no component fits the type and layout.
        return comp
    }

    /**
     * Builds, configures and collects a component for each bean that has a supported type, in list
     * order. cellMode is passed on as the layout type, where 1 means cell UI. The same container,
     * resource path, listener and videoInputBean are shared by all components.
     */
    fun parseInputComponents(
        inputBeanList: List<InputBean>,
        container: ViewGroup,
        inputResourcePath: String,
        onHandleListener: ComponentTaskListener,
        presetInputData: PresetInputData?,
        videoInputBean: VideoInputBean,
        cellMode: Int
    ): List<BaseInputComponent<*>> {
        // Holds only the components that were created. When a bean is skipped, positions in this
        // list no longer line up with positions in inputBeanList.
        val inputUIList: MutableList<BaseInputComponent<*>> = ArrayList()

        for ((index, inputBean) in inputBeanList.withIndex()) {
            val component = createInputComponentByType(
                inputBean.type,
                container,
                inputResourcePath,
                cellMode,
                videoInputBean
            )
            // A null here comes from an unsupported type or a cell-mode effect; that bean gets no
            // component.
            if (component == null) {
                info(TAG, "parse input == null")
                continue
            }

            // 预设数据只作用于第一个输入控件
            if (index == 0 && presetInputData != null) {
                // The check uses the bean's index, not the output index. If the first bean
                // produced no component, the preset is applied to no component at all. The preset
                // is set before setInputBean runs below.
                applyPresetData(component, presetInputData)
            }

            // setInputBean comes last, after the path, listener, fragment and media picker are in
            // place, and each component is added to the result only after that.
            component.apply {
                setInputResourcePath(inputResourcePath)
                setOnHandleListener(onHandleListener)
                attachFragment(this@InputUIParser.fragment)
                // The media picker is read from the AppServices singleton for each component
                // rather than cached.
                setMediaPicker(AppServices.getInstance().mediaPicker)
                setInputBean(inputBean)
                inputUIList.add(this)
            }
        }
        return inputUIList
    }

    /**
     * Chooses the setter by runtime type through is-checks. Only components that are
     * InputStringComponent, InputImageComponent or InputVideoExComponent receive the preset, and
     * presetInputData?.data may hand them null.
     */
    private fun applyPresetData(component: BaseInputComponent<*>, presetInputData: PresetInputData?) {
        when (component) {
            is InputStringComponent -> component.setPendingValue(presetInputData?.data)
            is InputImageComponent -> component.setPendingImagePath(presetInputData?.data)
            is InputVideoExComponent -> component.setPendingMediaPath(presetInputData?.data)
            else -> {
                /* 其他类型暂不处理 */
            }
        }
    }

    companion object {
        /**
         * Log tag used by every log call in this class.
         */
        const val TAG = "InputUIParser"
    }
}
