package cn.welvonia.service.view;

/**
 * 
 * @descrip filter view
 * @className IFileterView
 *
 */
public interface IFileterView {
	void applyFilter(int skillType, int sort);
}
