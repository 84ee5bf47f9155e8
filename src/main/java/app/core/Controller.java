package app.core;

/**
 * The application object that ScreenInfo is set up for.
 */
public interface Controller
{
}
