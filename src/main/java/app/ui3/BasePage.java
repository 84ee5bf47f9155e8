package app.ui3;

/**
 * Base of the pages that are not canvases.
 */
public abstract class BasePage extends Page
{
}
