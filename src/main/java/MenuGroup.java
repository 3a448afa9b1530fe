// menu groups of the main window
enum MenuGroup {
	/**
	 * The ordinals index the menu arrays in FoldController; screen order comes from buildMenus.
	 */
	File,
	View,
	Delay,
	Background,
	Font,
	FractalType,
	Help;
}
