/**
 * Tells an axiom apart from a production rule.
 */
enum RuleType {
    AXIOM,
    RULE;
}
