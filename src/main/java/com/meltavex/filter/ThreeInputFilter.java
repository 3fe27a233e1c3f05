/*
 * Base for filters whose fragment shader reads three images: the usual input plus two extra
 * textures on units 3 and 4, each with its own coordinate attribute. Bitmaps are turned into
 * textures by Runnables handed to runOnDraw, which store the ids in texture2Id and texture3Id.
 * onDrawArraysPre binds both textures before each draw, and onDestroy deletes them.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ThreeInputFilter extends BaseFilter
{
    /**
     * -1 means no texture. BitmapTextureLoader fills an id only while it is -1, and onDestroy
     * resets both ids to -1.
     */
    public int texture2Id = -1;
    public int texture3Id = -1;

    public int textureCoordinate2Location;
    public int inputImageTexture2Location;
    public int textureCoordinate3Location;
    public int inputImageTexture3Location;
    public ByteBuffer textureCoordBuffer2;
    public ByteBuffer textureCoordBuffer3;

    /**
     * Subclasses supply only the fragment shader. To use the extra inputs it has to declare
     * inputImageTexture2 and inputImageTexture3 and read the varyings textureCoordinate2 and
     * textureCoordinate3.
     */
    public ThreeInputFilter(String fragmentShader) {
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "attribute vec4 inputTextureCoordinate3;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "varying vec2 textureCoordinate3;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
                "}", fragmentShader);
    }

    private ThreeInputFilter(String vertexShader, String fragmentShader)
    {
        super(vertexShader, fragmentShader);


		float[] coords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);
		// 32 bytes: four vertices of two floats at four bytes each, so coords must hold at most 8
		// values or put throws BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		fb.flip();
        // Both attributes read the same buffer, so both extra textures use the same normal,
        // unflipped coordinates.
        textureCoordBuffer2 = bb;
        textureCoordBuffer3 = bb;
    }

    @Override
    public void onInit()
    {
        super.onInit();
        textureCoordinate2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        inputImageTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(textureCoordinate2Location);

        textureCoordinate3Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        inputImageTexture3Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(textureCoordinate3Location);
    }

    public final void setInputBitmaps(Bitmap texture2, Bitmap texture3) {
        runOnDraw(new BitmapTextureLoader(this, texture2, texture3));
    }

    public final void setInputBitmap(Bitmap bitmap) {
        runOnDraw(new TextureUploadTask(this, bitmap));
    }

    @Override
    public void onDrawArraysPre()
    {
        GLES20.glEnableVertexAttribArray(textureCoordinate2Location);
        // GL_TEXTURE3 matches the sampler value 3 below, GL_TEXTURE4 the value 4.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
        GLES20.glUniform1i(inputImageTexture2Location, 3);
        // Reset on each draw because glVertexAttribPointer reads from the buffer's current
        // position.
        textureCoordBuffer2.position(0);
        GLES20.glVertexAttribPointer(textureCoordinate2Location, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer2);

        GLES20.glEnableVertexAttribArray(textureCoordinate3Location);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
        GLES20.glUniform1i(inputImageTexture3Location, 4);
        textureCoordBuffer3.position(0);
        GLES20.glVertexAttribPointer(textureCoordinate3Location, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer3);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Afterwards both ids are -1 again, so a later BitmapTextureLoader run would load new
        // textures.
        GLES20.glDeleteTextures(1, new int[]{texture2Id}, 0);
        texture2Id = -1;

        GLES20.glDeleteTextures(1, new int[]{texture3Id}, 0);
        texture3Id = -1;
    }
}
