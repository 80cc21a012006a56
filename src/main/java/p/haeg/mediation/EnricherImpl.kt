package p.haeg.mediation

internal class EnricherImpl : DataEnricher by Base64DataEnricher()
