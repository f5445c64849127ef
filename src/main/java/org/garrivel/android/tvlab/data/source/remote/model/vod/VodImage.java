/*
 * Empty model class with no fields or methods, so it carries no data.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

public class VodImage {

}
