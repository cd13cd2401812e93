/*
 * Keeps a pool of particle effects loaded from data/particle. createParticle starts one at a point
 * unless 20 are already live, and drawParticles advances and draws them, returning finished ones
 * to the pool. drawParticles must run every frame inside an active batch for effects to progress
 * and be freed.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Particles {
	ParticleEffectPool effectPool;
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();
	float[] colors = new float[3];
	
	protected static final float particleCD = .4f;
	protected static final int MAX_EFFECTS = 20;

	public Particles() {
		ParticleEffect p = new ParticleEffect();
		p.load(Gdx.files.internal("data/particle"), Gdx.files.internal("data"));
		// Starts with room for 5 free effects and keeps at most 20 free ones for reuse.
		effectPool = new ParticleEffectPool(p, 5, 20);
	}

	public void createParticle(float x, float y) {
		// Requests beyond 20 live effects are dropped without notice.
		if (effects.size < MAX_EFFECTS) {
			ParticleEffectPool.PooledEffect particle = effectPool.obtain();
			particle.setPosition(x, y);
			particle.start();
			effects.add(particle);
		}
	}

	public void drawParticles(SpriteBatch batch, float delta) {
		// Iterates backwards so removeIndex does not skip the element after a removed one.
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(batch, delta);
			if (effect.isComplete()) {
				// Returns the effect to the pool, which resets it for reuse.
				effect.free();
				effects.removeIndex(i);
			}
		}
	}
}
