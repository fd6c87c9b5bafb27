/*
 * Builds the camera screen under Robolectric and reads its private filter chain by reflection,
 * expecting one entry per name from AppHelper.getEffectNames, in the same order. One test writes
 * each entry's fragment shader to a temporary file and compiles it with the external
 * glslangValidator tool. The other calls each effect's private applyUniforms and records the
 * values it sends through the RecordingGLES20 shadow that @Config installs. The recorded list is
 * static and shared, so it is cleared before each effect and read right after it.
 */
package org.renrezo.shader;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;
import android.os.Build;

import com.video.editor.glitch.effect.vhs.camcorder.CameraCapturerActivity;
import com.video.editor.glitch.effect.vhs.camcorder.utils.AppHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renrezo.VideoEffect;
import org.renrezo.platform.graphics.ShaderEffect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

/** The camera's effect chain as the camera screen builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectChainShaderTest.RecordingGLES20.class)
public class EffectChainShaderTest {

    /** Keeps the int and vec2 uniform values the effects send. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Static because the shadowed GL calls are static; it keeps growing across calls until a
         * test clears it.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static void glUniform1i(int location, int x) {
            // Only the value is kept and the location is dropped, so two effects compare equal
            // when they send the same values in the same order.
            sent.add(String.valueOf(x));
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            sent.add(x + "," + y);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<VideoEffect> chain() {
        // CPU_ABI is set before the activity is built, because setup() runs the activity's
        // creation.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        CameraCapturerActivity activity =
                Robolectric.buildActivity(CameraCapturerActivity.class).setup().get();
        Object filterChain = ReflectionHelpers.getField(activity, "mFilterChain");
        List<VideoEffect> filters = ReflectionHelpers.callInstanceMethod(filterChain, "getFilters");
        // Equal sizes let index i of the chain be labelled with names.get(i) in failure messages,
        // which holds only if both lists keep the same order.
        assertEquals(AppHelper.getEffectNames().size(), filters.size());
        return filters;
    }

    @Test
    public void everyChainEntryGivesAFragmentShaderThatCompiles() throws Exception {
        List<String> names = AppHelper.getEffectNames();
        List<VideoEffect> filters = chain();
        for (int i = 0; i < filters.size(); i++) {
            String shader = ReflectionHelpers.getField(filters.get(i), "fragmentShader");
            File frag = folder.newFile("effect" + i + ".frag");
            Files.write(frag.toPath(), shader.getBytes(StandardCharsets.UTF_8));
            // -S frag sets the fragment stage, and merging stderr puts all tool output in the
            // failure message; exit code 0 means the shader compiled, and glslangValidator must be
            // on the PATH.
            Process p = new ProcessBuilder("glslangValidator", "-S", "frag", frag.getPath())
                    .redirectErrorStream(true).start();
            // The output is read fully before waitFor, so a full pipe cannot block the process.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(i + " " + names.get(i) + ": " + out, 0, p.waitFor());
        }
    }

    @Test
    public void theEntriesOfOneClassSendDifferentUniforms() throws Exception {
        // The method is looked up on ShaderEffect, but invoke still dispatches to a subclass
        // override.
        Method apply = ShaderEffect.class.getDeclaredMethod("applyUniforms");
        apply.setAccessible(true);
        Map<Class<?>, List<String>> byClass = new LinkedHashMap<>();
        for (VideoEffect effect : chain()) {
            RecordingGLES20.sent.clear();
            apply.invoke(effect);
            // Grouped by runtime class, with LinkedHashMap keeping first-seen order; each effect
            // adds one space-joined string of its values.
            byClass.computeIfAbsent(effect.getClass(), c -> new ArrayList<>())
                    .add(String.join(" ", RecordingGLES20.sent));
        }
        int variantClasses = 0;
        for (Map.Entry<Class<?>, List<String>> e : byClass.entrySet()) {
            List<String> sent = e.getValue();
            Set<String> distinct = new HashSet<>(sent);
            // A repeated string means two entries of one class send the same uniforms; for example
            // ["1", "2", "1"] gives a set of 2 against a list of 3 and fails.
            assertEquals(e.getKey().getSimpleName() + " " + sent, sent.size(), distinct.size());
            // Counts only classes that back more than one chain entry.
            if (sent.size() > 1) variantClasses++;
        }
        // GlitchEffectFilter, GlitchFilter2, TypedGlitchEffect, TvGlitchEffect, RgbSplitGlitchFilter,
        // PosterizeShader, HueRotationFilter, PosterizeFilter
        assertEquals(8, variantClasses);
    }
}
