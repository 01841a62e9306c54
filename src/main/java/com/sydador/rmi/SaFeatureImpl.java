package com.sydador.rmi;

import com.sydador.jni.SaJNIFeatures;

/**
 * The features the server reported when the client connected.
 */
public class SaFeatureImpl implements SaFeature {

	private final SaJNIFeatures features;

	public SaFeatureImpl(SaJNIFeatures features) {
		this.features = features;
	}

	@Override
	public boolean hasFeature(String name) {
		return features.getNames().contains(name);
	}
}
