/*
 * Builds input UI components from a type string, each wired to a data source chain made of a
 * source object plus optional validator, decorator and processor links. createInputComponents
 * walks a list of InputBean entries and calls createInputComponent for each one. It then applies
 * preset data to the first entry only and injects the shared path, callback, fragment, bean,
 * invisible-components map and global config. Unknown types are logged and reported to the app
 * exception handler rather than thrown, and they are skipped in the returned list.
 */
package inputui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.log2.LogKt;

import com.yy.bi.videoeditor.bean.PresetInputData;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.ImageDecorator;
import com.yy.bi.videoeditor.component.ImageSource;
import com.yy.bi.videoeditor.component.InputCallback;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.component.InputFrameComponent;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.component.InputLyricStringComponent;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.component.InputMusicComponent;
import com.yy.bi.videoeditor.component.InputOpenCameraComponent;
import com.yy.bi.videoeditor.component.InputProcessor;
import com.yy.bi.videoeditor.component.InputSegmentImageComponent;
import com.yy.bi.videoeditor.component.InputSmartVideoComponent;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.component.InputVideoExComponent;
import com.yy.bi.videoeditor.component.LyricHelper;
import com.yy.bi.videoeditor.component.CameraSource;
import com.yy.bi.videoeditor.component.EffectSource;
import com.yy.bi.videoeditor.component.MultiImageSource;
import com.yy.bi.videoeditor.component.MultiVideoSource;
import com.yy.bi.videoeditor.component.MusicSource;
import com.yy.bi.videoeditor.component.SequenceFrameSource;
import com.yy.bi.videoeditor.component.SmartVideoSource;
import com.yy.bi.videoeditor.component.StringInputHelper;
import com.yy.bi.videoeditor.component.StringValidator;
import com.yy.bi.videoeditor.component.VideoSource;
import com.yy.bi.videoeditor.interfaces.AppServices;
import com.yy.bi.videoeditor.pojo.InputBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据输入配置列表创建输入组件
 */
public class InputComponentFactory {
    /**
     * Handed to every created component through setFragment in createInputComponents.
     */
    public Fragment fragment;
    /**
     * Used to construct every component and every source, validator, decorator and processor
     * object.
     */
    public Context context;

    /**
     * Stores both references as given, without null checks.
     */
    public InputComponentFactory(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Each call creates fresh component and source objects, so nothing is shared between calls.
     * The index goes to the component constructor and, from createInputComponents, is the bean's
     * position in the input list.
     */
    public final BaseInputComponent<?> createInputComponent(String type, @NonNull ViewGroup categoryContainer,
                                                            @NonNull String inputResourcePath, int index) {
        // Logs under the tag "InputUIParser", the same tag used for the warnings below.
        LogKt.infof("InputUIParser", "createInputComponentByType type=%s, inputResourcePath=%s", type, inputResourcePath);

        // Stays null when no branch matches, which is how callers detect an unsupported type.
        BaseInputComponent<?> input = null;
        // Matching is case-insensitive, so "STRING" or "Image" select the same branches. A null
        // type matches nothing, because equalsIgnoreCase(null) returns false, and falls into the
        // unsupported branch.
        if ("string".equalsIgnoreCase(type)) {
            InputStringComponent inputStringComponent = new InputStringComponent(context, categoryContainer, index);
            StringInputHelper dataSource = new StringInputHelper(context, inputResourcePath);
            // setNext is called again on its return value, linking helper, validator and processor
            // in that order.
            dataSource.setNext(new StringValidator(context, inputResourcePath))
                    .setNext(new InputProcessor<>(context, inputResourcePath));
            inputStringComponent.setInputSource(dataSource);
            input = inputStringComponent;
        } else if ("lyric".equalsIgnoreCase(type)) {
            InputLyricStringComponent inputLyricStringComponent = new InputLyricStringComponent(context, categoryContainer, index);
            LyricHelper dataSource = new LyricHelper(context, inputResourcePath);
            // Lyric input has no validator link; the helper goes straight to the processor.
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputLyricStringComponent.setInputSource(dataSource);
            input = inputLyricStringComponent;
        } else if ("image".equalsIgnoreCase(type)) {
            InputImageComponent inputImageComponent = new InputImageComponent(context, categoryContainer, index);
            ImageSource dataSource = new ImageSource(context, inputResourcePath);
            // Image chain: source, then decorator, then processor.
            dataSource.setNext(new ImageDecorator(context, inputResourcePath))
                    .setNext(new InputProcessor<>(context, inputResourcePath));
            inputImageComponent.setInputSource(dataSource);
            input = inputImageComponent;
        } else if ("segmentimage".equalsIgnoreCase(type) ||
                "headsegmentimage".equalsIgnoreCase(type) ||
                "catdogsegment".equalsIgnoreCase(type)) {
            InputSegmentImageComponent inputImageComponent = new InputSegmentImageComponent(context, categoryContainer, index);
            ImageSource dataSource = new ImageSource(context, inputResourcePath);
            // The only difference from the plain image branch is segment mode on the source and
            // the segment component class.
            dataSource.setSegmentMode(true);
            dataSource.setNext(new ImageDecorator(context, inputResourcePath))
                    .setNext(new InputProcessor<>(context, inputResourcePath));
            inputImageComponent.setInputSource(dataSource);
            input = inputImageComponent;
        } else if ("multi_image".equalsIgnoreCase(type)) {
            InputMultiImageComponent inputMultiImageComponent = new InputMultiImageComponent(context, categoryContainer, index);
            MultiImageSource dataSource = new MultiImageSource(context, inputResourcePath);
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputMultiImageComponent.setInputSource(dataSource);
            input = inputMultiImageComponent;
        } else if ("effect".equalsIgnoreCase(type)) {
            InputEffectComponent inputEffectComponent = new InputEffectComponent(context, categoryContainer, index);
            // Unlike every other branch, the effect source gets no setNext link and is attached on
            // its own.
            EffectSource dataSource = new EffectSource(context, inputResourcePath);
            inputEffectComponent.setInputSource(dataSource);
            input = inputEffectComponent;
        } else if ("video".equalsIgnoreCase(type)) {
            InputVideoExComponent inputVideoExComponent = new InputVideoExComponent(context, categoryContainer, index);
            VideoSource dataSource = new VideoSource(context, inputResourcePath);
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputVideoExComponent.setInputSource(dataSource);
            input = inputVideoExComponent;
        } else if ("multi_video".equalsIgnoreCase(type)) {
            InputMultiVideoComponent inputMultiVideoComponent = new InputMultiVideoComponent(context, categoryContainer, index);
            MultiVideoSource dataSource = new MultiVideoSource(context, inputResourcePath);
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputMultiVideoComponent.setInputSource(dataSource);
            input = inputMultiVideoComponent;
        } else if ("music".equalsIgnoreCase(type)) {
            InputMusicComponent inputMusicComponent = new InputMusicComponent(context, categoryContainer, index);
            MusicSource dataSource = new MusicSource(context, inputResourcePath);
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputMusicComponent.setInputSource(dataSource);
            input = inputMusicComponent;
        } else if ("open_camera".equalsIgnoreCase(type)) {
            InputOpenCameraComponent inputOpenCameraComponent = new InputOpenCameraComponent(context, categoryContainer, index);
            CameraSource dataSource = new CameraSource(context, inputResourcePath);
            dataSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputOpenCameraComponent.setInputSource(dataSource);
            input = inputOpenCameraComponent;

        } else if ("smart_video".equalsIgnoreCase(type)) {
            // Same pattern as the video branches: one source followed by a processor.
            InputSmartVideoComponent inputSmartVideoComponent = new InputSmartVideoComponent(context, categoryContainer,index);
            SmartVideoSource smartVideoSource = new SmartVideoSource(context, inputResourcePath);
            smartVideoSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputSmartVideoComponent.setInputSource(smartVideoSource);
            input = inputSmartVideoComponent;
        } else if ("sequence_frame".equalsIgnoreCase(type)) {
            InputFrameComponent inputFrameComponent = new InputFrameComponent(context, categoryContainer,index);
            SequenceFrameSource sequenceFrameSource = new SequenceFrameSource(context, inputResourcePath);
            sequenceFrameSource.setNext(new InputProcessor<>(context, inputResourcePath));
            inputFrameComponent.setInputSource(sequenceFrameSource);
            input = inputFrameComponent;
        } else {
            // The message includes the raw type, so a null type shows up as "null".
            LogKt.warn("InputUIParser", "createInputComponentByType: 不支持的类型" + type);
            Exception exception = new Exception("createInputComponentByType: 不支持的类型" + type);
            // The error is reported to the app-wide handler instead of being thrown, so the method
            // still returns null and callers keep going.
            AppServices.getInstance().getExceptionHandler().handle(exception);
        }
        return input;
    }

    /**
     * The result can be shorter than inputBeanList because unsupported entries are dropped.
     * Surviving components keep their original list index, so with types [string, foo, image] the
     * list holds two components with indexes 0 and 2.
     */
    public List<BaseInputComponent<?>> createInputComponents(@NonNull List<InputBean> inputBeanList,
                                                             @NonNull ViewGroup categoryContainer,
                                                             @NonNull String inputResourcePath,
                                                             @NonNull InputCallback inputCallback,
                                                             Map<String, Object> invisibleComponentsMap,
                                                             PresetInputData presetInputData) {
        List<BaseInputComponent<?>> components = new ArrayList<>();
        for (int i = 0; i < inputBeanList.size(); i++) {
            InputBean inputBean = inputBeanList.get(i);

            // The loop counter i is passed as the index, so indexes follow list positions, not
            // positions in the result.
            BaseInputComponent<?> inputComponent = createInputComponent(inputBean.type, categoryContainer, inputResourcePath, i);
            // Skipping here also skips preset handling, so if the first bean's type is
            // unsupported, no component receives the preset.
            if (inputComponent == null) {
                LogKt.info("InputUIParser", "parse input == null");
                continue;
            }
            // The preset goes only to the component built from the first bean. It is applied
            // before the setters below run.
            if ((i == 0) && presetInputData != null) {
                applyPresetData(inputComponent, presetInputData);
            }
            // The same path, callback, fragment, map and config are set on every component; only
            // the bean differs per item.
            inputComponent.setInputResourcePath(inputResourcePath);
            inputComponent.setInputCallback(inputCallback);
            inputComponent.setFragment(fragment);
            inputComponent.setInputBean(inputBean);
            // The map may be null, since this parameter is not marked @NonNull.
            inputComponent.setInvisibleComponentsMap(invisibleComponentsMap);
            // The config is looked up from the AppServices singleton once per component.
            inputComponent.setComponentConfig(AppServices.getInstance().getComponentConfig());

            components.add(inputComponent);
        }
        return components;
    }

    /**
     * Only three component classes accept a preset. Any other component is left unchanged without
     * a log entry.
     */
    public final void applyPresetData(BaseInputComponent<?> inputComponent, PresetInputData presetInputData) {
        // Each supported class receives the same presetInputData.data value through its own
        // setter.
        if (inputComponent instanceof InputStringComponent) {
            ((InputStringComponent) inputComponent).setPresetString(presetInputData.data);
        } else if (inputComponent instanceof InputImageComponent) {
            ((InputImageComponent) inputComponent).setPresetImage(presetInputData.data);
        } else if (inputComponent instanceof InputVideoExComponent) {
            ((InputVideoExComponent) inputComponent).setPresetVideo(presetInputData.data);
        }
    }

}
