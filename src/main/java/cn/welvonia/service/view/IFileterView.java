package cn.welvonia.service.view;

/**
 * 
 * @descrip filter view
 * @className IFileterView
 *
 */
public interface IFileterView {
	void applyFilter(int textureWidth, int textureHeight);
}
