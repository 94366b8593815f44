package zalmeza.com;

/**
 * Declared as a field by SchedaAuto, which calls none of its members.
 */
public class Mail {
}
