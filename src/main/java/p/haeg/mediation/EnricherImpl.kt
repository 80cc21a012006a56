package p.haeg.mediation

class EnricherImpl : DataEnricher by Base64DataEnricher()
