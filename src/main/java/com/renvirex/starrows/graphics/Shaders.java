/*
 * Compiles two shader programs from internal files that share alpha.vert as their vertex stage and
 * differ in their fragment stage. A failed compile is only logged, so the field still holds an
 * uncompiled program. Call dispose() to free both programs.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shaders {

	public ShaderProgram alphaShader;
	public ShaderProgram waterShader;
	
	public Shaders() {	
		alphaShader = new ShaderProgram(Gdx.files.internal("shaders/alpha.vert"), Gdx.files.internal("shaders/alpha.frag"));
		if(!alphaShader.isCompiled()) {
			Gdx.app.error("AlphaShader", "Compilation failed:\n" + alphaShader.getLog());
		}
		
		waterShader = new ShaderProgram(Gdx.files.internal("shaders/alpha.vert"), Gdx.files.internal("shaders/water.frag"));
		if(!waterShader.isCompiled()) {
			Gdx.app.error("WaterShader", "Compilation failed:\n" + waterShader.getLog());
		}
		
	}
	
	public void dispose() {
		this.alphaShader.dispose();
		this.waterShader.dispose();
	}
}
