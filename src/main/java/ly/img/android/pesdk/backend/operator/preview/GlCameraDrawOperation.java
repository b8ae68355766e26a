/*
 * Draws a given texture as a full-screen quad with a shape-draw program, optionally into a
 * framebuffer texture. glSetup must create the shape and program before doOperation runs, and each
 * draw rewrites the shared coordinates array and re-uploads it.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This Operation draws camera textures
 */
public class GlCameraDrawOperation extends GlScreenOperation {

    private Matrix matrix;
    private GlProgramShapeDraw shapeDrawProgram;
    private GlShape cameraShape;
    private float[] shape = new float[8];
    /**
     * Interleaved x, y, u, v per vertex, ordered top-left, bottom-left, top-right, bottom-right so
     * a triangle strip covers the quad; v is 0 at the top edge (y = 1).
     */
    private float[] coordinates = {
            // SRC              // TEX
            -1, 1, 0, 0,
            -1, -1, 0, 1,
            1, 1, 1, 0,
            1, -1, 1, 1,
    };

    @Override
    protected void glSetup() {
        cameraShape = new GlShape(coordinates, false);
        shapeDrawProgram = new GlProgramShapeDraw();
    }

    @Override
    public void bindStateHandler(StateHandler stateHandler) {

    }

    @Nullable
    @Override
    public GlTexture doOperation(GlTexture texture, boolean forceRecord, GlFrameBufferTexture toFboTexture) {
        // With forceRecord the draw goes into toFboTexture, which is returned; otherwise it hits
        // whatever target is bound and null is returned.
        if (forceRecord) {
            toFboTexture.startRecord();
        }
        shapeDrawProgram.setProgramConfig(texture.isExternalTexture());

        shape[0] = -1;
        shape[1] = 1;
        shape[2] = -1;
        shape[3] = -1;
        shape[4] = 1;
        shape[5] = 1;
        shape[6] = 1;
        shape[7] = -1;
        // Positions sit at stride 4 (0, 1, 4, 5, …), so texture coordinates stay untouched.
        coordinates[0] = shape[0];
        coordinates[1] = shape[1];
        coordinates[4] = shape[2];
        coordinates[5] = shape[3];
        coordinates[8] = shape[4];
        coordinates[9] = shape[5];
        coordinates[12] = shape[6];
        coordinates[13] = shape[7];

        cameraShape.updateVerticesData(coordinates);
        cameraShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(texture);
        // Four strip vertices make two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        cameraShape.disable();

        if (forceRecord) {
            toFboTexture.stopRecord();
            return toFboTexture;
        }
        return null;
    }
}
